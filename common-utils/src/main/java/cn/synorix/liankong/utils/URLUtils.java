/*
 * URL-encodes and decodes text as UTF-8, either one value or each value of a map.
 */
package cn.synorix.liankong.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class URLUtils {
    private static final String CHARSET = "UTF-8";

    public static String encoder(String value) {
        try {
            return URLEncoder.encode(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this checked exception is only
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encodes every value; the keys and their order stay as given.
     */
    public static Map<String, String> encoder(Map<String, String> values) {
        // A LinkedHashMap keeps the given map's iteration order in the result.
        Map<String, String> encoded = new LinkedHashMap<>();
        values.forEach((key, value) -> encoded.put(key, encoder(value)));
        return encoded;
    }

    public static String decoder(String value) {
        try {
            return URLDecoder.decode(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
