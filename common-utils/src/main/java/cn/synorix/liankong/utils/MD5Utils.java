/*
 * Hashes a string with the JDK MessageDigest. A null value throws NullPointerException. The
 * checked NoSuchAlgorithmException is rethrown unchecked, although every Java platform must
 * provide MD5.
 */
package cn.synorix.liankong.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of the value.
     */
    public static String toMD5(String value) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return TextUtils.toHexString(md5.digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
