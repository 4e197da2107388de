package cn.synorix.liankong.utils;

import java.util.UUID;

/*
 * 功能：get UUID as primary key
 */
public class UUIDUtils {
    public static String getValue(){
        UUID uuid = UUID.randomUUID();

        return uuid.toString();
    }

    public static String getValue(boolean delSeparator){
        String value = getValue();

        if (delSeparator){
            return value.replaceAll("-", "");
        }

        return value;
    }
}
