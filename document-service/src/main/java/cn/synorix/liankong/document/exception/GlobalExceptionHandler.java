/*
 * Maps exceptions thrown from this service's controllers to error responses carrying the exception
 * message. Each handler first logs the request URI and the message, then prints the stack trace.
 */
package cn.synorix.liankong.document.exception;

import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class GlobalExceptionHandler {
    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * Business errors raised as DocumentException; Spring picks this handler over the generic one
     * because it is the closer type match.
     */
    @ExceptionHandler(DocumentException.class)
    public Response documentException(DocumentException ex, HttpServletRequest request) {
        log.error("分享：错误信息[{}],[{}]", request.getRequestURI(), ex.getMessage());
        ex.printStackTrace();
        return ResponseBuilder.error(ex.getMessage()).build();
    }

    /**
     * Catches failures of argument checks such as Assert.notNull, for example the user check in
     * uploadCheck.
     */
    @ExceptionHandler(IllegalArgumentException.class)
    public Response illegalArgumentException(IllegalArgumentException ex, HttpServletRequest request) {
        log.error("文档：错误信息[{}],[{}]", request.getRequestURI(), ex.getMessage());
        ex.printStackTrace();
        return ResponseBuilder.error(ex.getMessage()).build();
    }

    /**
     * Fallback for everything else, including IllegalStateException from Assert.state in
     * checkFile.
     */
    @ExceptionHandler(Exception.class)
    public Response badException(Exception ex, HttpServletRequest request) {
        log.error("文档：错误信息[{}],[{}]", request.getRequestURI(), ex.getMessage());
        ex.printStackTrace();
        return ResponseBuilder.error(ex.getMessage()).build();
    }
}
