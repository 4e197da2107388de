/*
 * Carries a numeric code and a message taken from an ICodeMsg; the message also goes to
 * RuntimeException, so getMessage and getErrorMsg return the same text.
 */
package cn.synorix.liankong.policy.handler;

import cn.synorix.liankong.web.message.ICodeMsg;

/**
 * 授权服务异常，由 GlobalExceptionHandler 转为 Response
 */
public class PolicyException extends RuntimeException {

    private final int errorCode;

    private final String errorMsg;

    public PolicyException(ICodeMsg codeMsg) {
        super(codeMsg.getMessage());
        this.errorCode = codeMsg.getCode();
        this.errorMsg = codeMsg.getMessage();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
