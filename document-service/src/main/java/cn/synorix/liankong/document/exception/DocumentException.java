/*
 * Unchecked exception for document business errors, which GlobalExceptionHandler turns into an
 * error response with its message.
 */
package cn.synorix.liankong.document.exception;

/**
 * 文档相关业务异常
 */
public class DocumentException extends RuntimeException {

    public DocumentException() {
        super();
    }

    public DocumentException(Throwable e) {
        super(e);
    }

    public DocumentException(String message) {
        super(message);
    }
}
