/*
 * Static guard checks that end the current operation by throwing a ShareException built from the
 * code and message of the given ICodeMsg whenever a condition fails.
 */
package cn.synorix.liankong.share.tools;

import cn.synorix.liankong.share.error.ShareException;
import cn.synorix.liankong.web.message.ICodeMsg;

import org.springframework.lang.Nullable;
import org.springframework.util.ObjectUtils;

/**
 * 共享断言
 */
public class ShareAssert {
    public static void notNull(@Nullable Object obj, ICodeMsg codeMsg) {
        // Spring's ObjectUtils.isEmpty also fails on empty strings, arrays, collections, maps and
        // empty Optionals, so notNull rejects more than null.
        if (ObjectUtils.isEmpty(obj)) {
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
     * Every failed check lands here, and the throw always ends the caller.
     */
    private static void error(ICodeMsg codeMsg) {
        throw new ShareException(codeMsg.getCode(), codeMsg.getMessage());
    }
}
