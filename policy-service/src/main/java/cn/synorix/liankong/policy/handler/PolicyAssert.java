/*
 * Static checks that throw a PolicyException carrying the given ICodeMsg when a condition fails;
 * GlobalExceptionHandler then returns that code and message as the response.
 */
package cn.synorix.liankong.policy.handler;

import cn.synorix.liankong.web.message.ICodeMsg;

import org.springframework.lang.Nullable;
import org.springframework.util.ObjectUtils;

public final class PolicyAssert {

    /**
     * 当对象体为空时，报错
     */
    public static void notEmpty(@Nullable Object object, ICodeMsg codeMsg) {
        // ObjectUtils.isEmpty treats null, empty strings, arrays, collections, maps and an empty
        // Optional as empty.
        if (ObjectUtils.isEmpty(object)) {
            error(codeMsg);
        }
    }

    /**
     * 当为false时，报错
     */
    public static void isTrue(boolean expression, ICodeMsg codeMsg) {
        if (!expression) {
            error(codeMsg);
        }
    }

    /**
     * 当为true时，报错
     */
    public static void isFalse(boolean expression, ICodeMsg codeMsg) {
        if (expression) {
            error(codeMsg);
        }
    }

    private static void error(ICodeMsg codeMsg) {
        throw new PolicyException(codeMsg);
    }
}
