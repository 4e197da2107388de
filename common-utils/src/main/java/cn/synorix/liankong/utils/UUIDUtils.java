/*
 * Returns random UUID strings, used as primary keys, with or without hyphens.
 */
package cn.synorix.liankong.utils;

import java.util.UUID;

/*
 * 功能：get UUID as primary key
 */
public class UUIDUtils {
    public static String getValue(){
        return UUID.randomUUID().toString();
    }

    public static String getValue(boolean delSeparator){
        String value = getValue();

        if (delSeparator){
            // Turns the 36-character hyphenated UUID into 32 hex characters.
            return value.replaceAll("-", "");
        }

        return value;
    }
}
