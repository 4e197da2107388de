/*
 * Lombok request body for a reading link. isTeamWork and model default to false and 0, so a body
 * without them yields a plain link; the teamwork test sends both.
 */
package cn.synorix.liankong.sdk.reader.model.form;

import java.util.Map;

import lombok.Data;

/**
 * 创建阅读链接的请求
 */
@Data
public class ReaderForm {
    private String userId;
    private String fileId;
    private String type;
    /** 绝对时间 yyyy-MM-dd HH:mm:ss，或 30s、5m、2h、1d */
    private String expires;
    private String sign;
    private String clientIp;
    /** 协同阅读；调用方一般不传 */
    private Boolean isTeamWork = Boolean.FALSE;
    /** 协同阅读时 1 为协同模式 */
    private Integer model = 0;
    /** 额外参数，如 permissions */
    private Map<String, Object> data;
}
