/*
 * Unchecked error raised by Client.send when the template key is unknown.
 */
package cn.synorix.sms.core.exception;

/**
 * 模板未找到错误
 */
public class TemplateNotFindException extends RuntimeException {

    public TemplateNotFindException(String key) {
        super(String.format("短信模板%s未找到", key));
    }
}
