package cn.synorix.liankong.msg.handler;

import cn.synorix.liankong.web.message.ICodeMsg;

/**
 * A refused request of the message service; GlobalExceptionHandler answers it with the code and
 * message of its {@link ICodeMsg}.
 */
public class MessageException extends RuntimeException {

    private final int errorCode;
    private final String errorMsg;

    public MessageException(ICodeMsg codeMsg) {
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
