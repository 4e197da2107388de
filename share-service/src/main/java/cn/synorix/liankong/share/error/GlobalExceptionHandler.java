/*
 * Converts exceptions that escape the share controllers into Response bodies instead of servlet
 * error pages. Spring sends each exception to the handler whose declared type is closest to it, so
 * ShareException, validation failures and IllegalArgumentException reach their own methods, and
 * anything else falls to the catch-all. The handlers log the request URI with the message before
 * replying (the validation handler only when an error exists). Only IllegalArgumentException and
 * ShareException messages are shown to the client as raised; other failures get a general message.
 */
package cn.synorix.liankong.share.error;

import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);


    /**
     * http错误 进行分类处理
     */
    @ExceptionHandler(value = ShareException.class)
    public Response shareException(ShareException ex, HttpServletRequest request) {
        log.error("分享：错误信息[{}],[{}]", request.getRequestURI(), ex.getMsg());
        // Code and message come from the exception, so the code that throws chooses what the
        // client sees.
        Response result = new Response();
        result.setCode(ex.getCode());
        result.setMessage(ex.getMsg());

        return result;
    }
    
    @ExceptionHandler(value = MethodArgumentNotValidException.class)
    public Response validateException(MethodArgumentNotValidException ex, HttpServletRequest request) {
    	
    	Response result = new Response();
    	BindingResult re = ex.getBindingResult();
    	// getAllErrors holds both field errors and object-level errors, in the order the binder
    	// recorded them.
    	Iterator<ObjectError> iterator = re.getAllErrors().iterator();
    	// only the first validation error is reported
    	if (iterator.hasNext()) {
    		ObjectError error = iterator.next();
    		log.error("分享：错误信息[{}],[{}]", request.getRequestURI(), error.getDefaultMessage());
    		result.setCode(ShareErrorCode.VALIDATE_ERROR.getCode());
    		result.setMessage(error.getDefaultMessage());
    		return result;
    	}

        // Reached only with an empty error list; the Response is returned with neither code nor
        // message set.
        return result;
    }
    
    @ExceptionHandler(value = IllegalArgumentException.class)
	public Response illegalArgumentException(IllegalArgumentException ex, HttpServletRequest request) {
		log.error("分享：错误信息[{}],[{}]", request.getRequestURI(), ex.getMessage());
		ex.printStackTrace();

		// The raw exception text goes to the client, unlike the catch-all below.
		return ResponseBuilder.error(ex.getMessage()).build();
	}
    
    /**
     * Fallback for any exception not matched by a more specific handler above.
     */
    @ExceptionHandler(value = Exception.class)
	public Response badException(Exception ex, HttpServletRequest request) {
		log.error("分享：错误信息[{}],[{}]", request.getRequestURI(), ex.getMessage());
		ex.printStackTrace();

		// The exception's own message stays in the log; the client gets a general one.
		return ResponseBuilder.error(ShareErrorCode.EXCEPTION).build();
	}

}
