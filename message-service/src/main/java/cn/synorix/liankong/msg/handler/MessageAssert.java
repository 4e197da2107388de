/*
 * Static checks that throw MessageException carrying the given code when a condition fails.
 */
package cn.synorix.liankong.msg.handler;

import cn.synorix.liankong.web.message.ICodeMsg;

import org.springframework.lang.Nullable;
import org.springframework.util.ObjectUtils;

public final class MessageAssert {

    /**
     * Uses Spring's ObjectUtils.isEmpty, so null, an empty string, array, collection, map or
     * Optional all fail.
     */
    public static void notEmpty(@Nullable Object object, ICodeMsg codeMsg) {
        if (ObjectUtils.isEmpty(object)) {
            error(codeMsg);
        }
    }

    public static void isTrue(boolean expression, ICodeMsg codeMsg) {
        if (!expression) {
            error(codeMsg);
        }
    }

    public static void isFalse(boolean expression, ICodeMsg codeMsg) {
        if (expression) {
            error(codeMsg);
        }
    }

    /**
     * Single exit point, so every check raises the same exception type.
     */
    private static void error(ICodeMsg codeMsg) {
        throw new MessageException(codeMsg);
    }
}
