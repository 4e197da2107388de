/*
 * Lombok @Data bean with a template's key, id and content.
 */
package cn.synorix.sms.core.model;

import lombok.Data;

/**
 * 短信模板（sms/template.properties 中的一项）
 */
@Data
public class Template {

    private String key;

    private String id;

    private String content;
}
