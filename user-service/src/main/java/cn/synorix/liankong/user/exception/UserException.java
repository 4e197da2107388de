/*
 * Unchecked exception for user-service rule violations, built with a message, a cause or neither.
 */
package cn.synorix.liankong.user.exception;

/**
 * 用户相关业务异常
 */
public class UserException extends RuntimeException {

    public UserException() {
        super();
    }

    public UserException(Throwable e) {
        super(e);
    }

    public UserException(String message) {
        super(message);
    }
}
