/*
 * Turns bytes into lower-case hex text, two digits for each byte.
 */
package cn.synorix.liankong.utils;

public class TextUtils {

    /**
     * Two lower-case hex digits a byte.
     */
    public static String toHexString(byte[] values) {
        StringBuilder builder = new StringBuilder(values.length * 2);
        for (byte value : values) {
            // The mask drops the sign bits that the shift keeps: byte -1 gives "ff".
            builder.append(Character.forDigit((value >> 4) & 0xF, 16)).append(Character.forDigit(value & 0xF, 16));
        }
        return builder.toString();
    }
}
