/*
 * Builds plain HashMap responses with the keys code, msg, data and detail, as a map-based
 * alternative to ResponseBuilder. ok and error(String) use the fixed codes 0 and 1. msg and
 * error(ResponseException) take the code and message from an ICodeMsg through convert.
 */
package cn.synorix.liankong.web.message;

import cn.synorix.liankong.web.ResponseException;

import java.util.HashMap;
import java.util.Map;

public class ResponseUtils {
    public static final String KEY_CODE = "code";
    public static final String KEY_MESSAGE = "msg";
    public static final String KEY_DATA = "data";
    public static final int VALUE_OK = 0;
    public static final int VALUE_ERROR = 1;


    /**
     * A null data value leaves out the data key, so the map then holds only code 0.
     */
    public static Object ok(Object data) {
        Map<String, Object> responseMap = new HashMap<>();
        responseMap.put(KEY_CODE, VALUE_OK);
        if (data != null) {
            responseMap.put(KEY_DATA, data);
        }
        return responseMap;
    }

    /**
     * A null message is left out in the same way, which gives just code 1.
     */
    public static Object error(String msg) {
        Map<String, Object> responseMap = new HashMap<>();
        responseMap.put(KEY_CODE, VALUE_ERROR);
        if (msg != null) {
            responseMap.put(KEY_MESSAGE, msg);
        }
        return responseMap;
    }

    /**
     * The cast holds because error(String) always builds a HashMap; detail is added only for a
     * non-null exception and holds that exception's message, which may be null.
     */
    public static Object error(String msg, Exception e) {
        Map<String, Object> responseMap = (Map<String, Object>) error(msg);
        if (e != null) {
            responseMap.put("detail", e != null ? e.getMessage() : null);
        }
        return responseMap;
    }

    /**
     * Returns null when codeMsg is null, since convert builds no map in that case.
     */
    public static Object msg(ICodeMsg codeMsg) {
        return convert(codeMsg);
    }

    /**
     * A null exception yields null; otherwise the returned map always has a detail key, set to
     * null when no cause was attached.
     */
    public static Object error(ResponseException responseException) {
        Map<String, Object> errResponse = null;
        if (responseException != null) {
            ICodeMsg codeMsg = responseException.getCodeMsg();
            errResponse = convert(codeMsg);
            Exception e = responseException.getE();
            errResponse.put("detail", e != null ? e.getMessage() : null);
        }
        return errResponse;
    }


    /**
     * Shared by msg and error(ResponseException); the code comes from the constant, so
     * CommonCodeMsg.login_validate_error gives code 1001.
     */
    private static Map<String, Object> convert(ICodeMsg codeMsg) {
        Map<String, Object> responseMap = null;
        if (codeMsg != null) {
            responseMap = new HashMap<>();
            responseMap.put(KEY_CODE, codeMsg.getCode());
            responseMap.put(KEY_MESSAGE, codeMsg.getMessage());
        }
        return responseMap;
    }


}
