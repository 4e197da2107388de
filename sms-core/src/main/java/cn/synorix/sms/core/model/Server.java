/*
 * Lombok @Data gives accessors, equals and toString for one SMS service's settings; params starts
 * as an empty HashMap, so it is not null unless set to null.
 */
package cn.synorix.sms.core.model;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信服务配置（sms/sms.properties 中的一个服务）
 */
@Data
public class Server {

    private String key;

    private String name;

    /**
     * "ID" 表示按模板编号发送，其他值按模板内容发送
     */
    private String send;

    private String api;

    private String port;

    private String method;

    private Map<String, String> params = new HashMap<String, String>();
}
