package cn.synorix.liankong.share.error;

/**
 * Carries the code and message that GlobalExceptionHandler sends back.
 */
public class ShareException extends RuntimeException {

    private final int code;
    private final String msg;

    public ShareException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
