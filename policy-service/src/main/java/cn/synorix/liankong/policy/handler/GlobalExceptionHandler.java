/*
 * Turns exceptions escaping the controllers into Response bodies and logs the request URI with
 * each. A PolicyException keeps its own code and message, validation failures map to
 * VALIDATE_ERROR with the first error's message, unsupported HTTP methods map to METHOD_ERROR with
 * status 405, and anything else maps to SERVER_ERROR with status 400. Spring picks the handler
 * with the closest exception type, so the Exception handler catches only what the more specific
 * handlers leave.
 */
package cn.synorix.liankong.policy.handler;

import cn.synorix.liankong.policy.constant.PolicyCode;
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

/**
 * 异常处理器
 */
@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);


    /**
     * 自定义异常处理
     */
    @ExceptionHandler(PolicyException.class)
    public Response policyException(PolicyException exception, HttpServletRequest request) {
        log.error("授权：错误信息[{}],[{}]", request.getRequestURI(), exception.getErrorMsg());
        // No ResponseStatus is set here, so PolicyException responses go out with the default 200
        // status and carry the error only in the body code.
        Response result = new Response();
        result.setCode(exception.getErrorCode());
        result.setMessage(exception.getErrorMsg());
        return result;
    }

    /**
     * 请求参数不合法，只返回第一条错误
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public Response validateException(MethodArgumentNotValidException exception, HttpServletRequest request) {

        Response result = new Response();
        BindingResult re = exception.getBindingResult();
        // The loop returns on its first pass, so only the first error is reported; if the binding
        // result holds no errors, the response goes out with its default code and message.
        for (ObjectError error : re.getAllErrors()) {
            log.error("授权：错误信息[{}],[{}]", request.getRequestURI(), error.getDefaultMessage());
            result.setCode(PolicyCode.VALIDATE_ERROR.getCode());
            result.setMessage(error.getDefaultMessage());
            return result;
        }
        return result;
    }

    /**
     * 统一处理其他异常
     */
    @ExceptionHandler(Exception.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public Response badException(Exception exception, HttpServletRequest request) {
        log.error("授权：错误信息[{}],[{}]", request.getRequestURI(), exception.getMessage());
        // The exception message is only logged; the client sees the fixed SERVER_ERROR text.
        return ResponseBuilder.error(PolicyCode.SERVER_ERROR).build();
    }


    @ResponseStatus(HttpStatus.METHOD_NOT_ALLOWED)
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    public Response handleHttpRequestMethodNotSupportedException(HttpRequestMethodNotSupportedException e, HttpServletRequest request) {
        log.error("授权：错误信息[{}],[{}]", request.getRequestURI(), e.getMessage());
        // The client gets METHOD_ERROR's message with status 405, while Spring's own message goes
        // only to the log.
        return ResponseBuilder.error(PolicyCode.METHOD_ERROR).build();
    }
}
