/*
 * Shared constants: a cache name and a five-minute duration value.
 */
package cn.synorix.liankong.msg.content;

public class MessageContant {

    public static final String CACHE_NAME = "message_cache_key";

    public static final Long CACHE_NAME_MINUTE = 5L;

}
