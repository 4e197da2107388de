/*
 * Encodes bytes or strings to standard Base64 text and decodes it back, using one shared JDK
 * encoder and decoder.
 */
package cn.synorix.liankong.utils;

import java.util.Base64;

public class Base64Utils {
	private static Base64.Encoder base64Encoder = Base64.getEncoder();
	private static Base64.Decoder base64Decoder = Base64.getDecoder();
	
	public static String encoder(byte[] values) {
		return base64Encoder.encodeToString(values);
	}
	
	public static String encoder(String value) {
		// getBytes uses the platform default charset, so the same non-ASCII text can produce
		// different Base64 on different machines.
		return encoder(value.getBytes());
	}
	
	public static byte[] decode(String value) {
		return base64Decoder.decode(value);
	}
}
