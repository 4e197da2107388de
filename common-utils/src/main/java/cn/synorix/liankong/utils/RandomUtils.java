/*
 * Produces random strings from SecureRandom: digit strings, mixed letter-and-digit strings drawn
 * from a fixed character set, and Base64 salts from raw random bytes. The methods are static and
 * share the two static generators.
 */
package cn.synorix.liankong.utils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 
 * 随机生成数值
 * 
 */
public class RandomUtils {

    private static Random random = new SecureRandom();

    //用于加密操作的随机数
    private static SecureRandom secureRandom = new SecureRandom();

    /**
     * 数字和大小混合
     */
    private static final String randomChars = "0123456789ABCDEFGHGKLMNPQRSTUVWXYZabcdefghigkmnpqrstuvwxyz";

    /**
     * 字符集长度
     */
    private static final int charsLength = randomChars.length();

    /**
     * 返回随机数字<br>
     * 如：4559、0506
     * 
     * @param length 输入长度
     */
    public static String getNumber(int length) {

        // A length of zero or less skips the loop and returns an empty string; leading zeros are
        // kept, e.g. "0506".
        StringBuilder resultBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {

            resultBuilder.append(random.nextInt(10));
        }
        return resultBuilder.toString();
    }

    /**
     * 返回数字和大小混合随机数字<br>
     * 如：akKd、M42X、Na0m
     * 
     * @param length 输入长度
     */
    public static String getValue(int length) {

        StringBuilder resultBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {

            // nextInt(charsLength) yields an index from 0 to charsLength - 1, so every pick falls
            // inside randomChars.
            int charIndex = random.nextInt(charsLength);
            resultBuilder.append(randomChars.charAt(charIndex));
        }
        return resultBuilder.toString();
    }

    /**
     * 获取字节长度的盐
     * @param length 字节长度
     * @return Base64编码后的盐
     */
    public static String getSalt(int length) {
        // A negative length throws NegativeArraySizeException here; zero gives an empty byte
        // array.
        byte[] salt = new byte[length];

        secureRandom.nextBytes(salt);

        return Base64Utils.encoder(salt);
    }
}
