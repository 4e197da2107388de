/*
 * Returns the raw 20-byte SHA-1 digest of a string's UTF-8 bytes, not hex text. A null input
 * throws NullPointerException.
 */
package cn.synorix.liankong.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHAUtils {

    public static byte[] SHA1(String value) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8));
    }
}
