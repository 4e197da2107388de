package cn.synorix.liankong.utils;

import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class PropertiesUtils {

    public static Properties getProperties(Reader reader) throws IOException {
        Properties properties = new Properties();
        properties.load(reader);
        return properties;
    }

    /**
     * The trimmed value of the key, or null when it is missing.
     */
    public static String getValue(Properties properties, String key) {
        String value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }
}
