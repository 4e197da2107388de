/*
 * Lombok accessors; the fields bind from the JSON body of createTempReadUrl, as the reader tests
 * send it.
 */
package cn.synorix.liankong.sdk.reader.model.form;

import java.util.Map;

import lombok.Data;

/**
 * 创建临时阅读链接的请求
 */
@Data
public class CreateTempReadUrlForm {
    private String fileId;
    private String fileName;
    private String ext;
    private String url;
    private String expireTime;
    private Map<String, Object> data;
}
