/*
 * Unchecked error Client's constructor raises when no SMS server is configured at all; the message
 * names the requested key.
 */
package cn.synorix.sms.core.exception;

/**
 * 配置文件未找到错误
 */
public class ConfigerNotFindException extends RuntimeException {

    public ConfigerNotFindException(String key) {
        super(String.format("当前的短信配置%s未找到", key));
    }
}
