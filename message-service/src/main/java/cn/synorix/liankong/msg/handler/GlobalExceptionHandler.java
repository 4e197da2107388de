/*
 * Turns exceptions thrown by the message service's controllers into a Response body. Spring picks
 * the handler whose exception type is closest to the one thrown, so MessageException, validation
 * failures and unsupported HTTP methods each get their own handler, and anything else falls to the
 * Exception handler. Every handler logs the request URI with the error text before it builds the
 * Response.
 */
package cn.synorix.liankong.msg.handler;

import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * The code and message come from the ICodeMsg the exception was built with, so service code
     * picks the reply by throwing a MessageException.
     */
    @ExceptionHandler(value = MessageException.class)
    public Response messageException(MessageException ex, HttpServletRequest request) {
        log.error("消息服务：错误信息[{}],[{}]", request.getRequestURI(), ex.getErrorMsg());
        Response result = new Response();
        result.setCode(ex.getErrorCode());
        result.setMessage(ex.getErrorMsg());
        return result;
    }

    /**
     * Raised when a validated request body breaks its constraints; the first error's default
     * message goes out under the VALIDATE_ERROR code.
     */
    @ExceptionHandler(value = MethodArgumentNotValidException.class)
    public Response validateException(MethodArgumentNotValidException ex, HttpServletRequest request) {
        Response result = new Response();
        BindingResult re = ex.getBindingResult();
        // only the first validation error is reported
        for (ObjectError error : re.getAllErrors()) {
            log.error("消息服务：错误信息[{}],[{}]", request.getRequestURI(), error.getDefaultMessage());
            result.setCode(MessageCode.VALIDATE_ERROR.getCode());
            result.setMessage(error.getDefaultMessage());
            return result;
        }
        // Reached only when the binding result holds no errors, and then the Response goes back
        // with no code or message set.
        return result;
    }

    /**
     * Catch-all for anything not matched above. The raw exception message reaches the client
     * through ResponseBuilder.error.
     */
    @ExceptionHandler(value = Exception.class)
    public Response badException(Exception ex, HttpServletRequest request) {
        log.error("消息服务：错误信息[{}],[{}]", request.getRequestURI(), ex.getMessage());
        return ResponseBuilder.error(ex.getMessage()).build();
    }

    /**
     * Only this handler sets the HTTP status (405). The others keep the default 200 and carry the
     * error in the body.
     */
    @ResponseStatus(HttpStatus.METHOD_NOT_ALLOWED)
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    public Response handleHttpRequestMethodNotSupportedException(HttpRequestMethodNotSupportedException e, HttpServletRequest request) {
        log.error("消息服务：错误信息[{}],[{}]", request.getRequestURI(), e.getMessage());
        // The body carries the METHOD_ERROR code and message, not the exception's own text.
        return ResponseBuilder.error(MessageCode.METHOD_ERROR).build();
    }
}
