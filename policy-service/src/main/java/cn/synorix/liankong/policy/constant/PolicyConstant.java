/*
 * Holds shared constants: the default owner id 0, the list of document permission keys, and the
 * names and five-minute lifetimes of the three caches that CacheConfig registers.
 */
package cn.synorix.liankong.policy.constant;

import com.beust.jcommander.internal.Lists;

import java.util.List;

/**
 * READPAGE_TYPE has the same text as the readPageType entry of the permission list, so a lookup by
 * that constant matches an element of list.
 */
public class PolicyConstant {
    /**
     * 归属用户默认id 0
     */
    public static final Long AUTHOR_ID = 0L;

    /**
     * 文档权限
     */
    public static final List<String> list = Lists.newArrayList("copy","readPageType","edit","download","print","deviceCount","printCount","printRemainCount");

    /**
     * redis缓存名称
     */
    public static final String CACHE_NAME_PERMISSION = "policy_cache_permission";
    /**
     * 缓存时间 ,单位分钟
     */
    public static final Long CACHE_TIME_MINUTE = 5L;


    /**
     * 此类缓存为账户资源对象
     */
    public static final String CACHE_NAME_TARGET = "policy_cache_target";
    /**
     * 缓存时间 ,单位分钟
     */
    public static final Long CACHE_TIME_MINUTE_TARGET = 5L;


    /**
     * 此类缓存为权限资源对象
     */
    public static final String CACHE_NAME_RESOURCE = "policy_cache_resource";
    /**
     * 缓存时间 ,单位分钟
     */
    public static final Long CACHE_NAME_MINUTE_RESOURCE = 5L;


    /**
     * 阅览方式
     */
    public static final String READPAGE_TYPE = "readPageType";
}
