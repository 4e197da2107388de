/*
 * Turns exceptions thrown from controllers into Response error bodies. Failed request-body
 * validation goes to the narrower handler, which reports the first field message. Any other
 * exception is logged with its stack trace and returned as a 500 carrying the exception message.
 */
package cn.synorix.liankong.user.handle;

import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.http.HttpStatus;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Slf4j
@ControllerAdvice
public class GlobalBizExceptionHandler {

    /**
     * Spring prefers the most specific matching handler, so this catch-all only gets exceptions
     * that no other handler here claims.
     */
    @ExceptionHandler(Exception.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public Response handleGlobalException(Exception e) {
        log.error("全局异常信息 ex={}", e.getMessage(), e);
        return ResponseBuilder.error(e.getMessage()).build();
    }

    //拦截绑定校验时的异常
    @ExceptionHandler(value = {MethodArgumentNotValidException.class})
    @ResponseBody
    public Response handleBodyValidException(MethodArgumentNotValidException exception) {
        final List<FieldError> fieldErrors = exception.getBindingResult().getFieldErrors();
        // Only the first field error is reported, and get(0) needs the binding result to hold at
        // least one.
        log.warn("参数绑定异常,ex = {}", fieldErrors.get(0).getDefaultMessage());
        return ResponseBuilder.error(fieldErrors.get(0).getDefaultMessage()).build();
    }
}
