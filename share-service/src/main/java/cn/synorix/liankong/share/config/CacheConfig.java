/*
 * Registers three named Spring Cache beans for the share service. Each one is fetched by name from
 * the single injected CacheManager, given its own time-to-live in minutes from ShareConstant,
 * logged and returned. @EnableCaching turns on annotation-driven caching. Bean names equal cache
 * names, so other beans can inject a specific cache by name.
 */
package cn.synorix.liankong.share.config;

import cn.synorix.liankong.cache.config.RedisCacheAutoConfiguration;
import cn.synorix.liankong.share.constant.ShareConstant;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableCaching
public class CacheConfig {

    private static final Logger log = LoggerFactory.getLogger(CacheConfig.class);

    /**
     * Injected by field, so it is set before any of the three bean methods runs.
     */
    @Autowired
    private CacheManager cacheManager;

    /**
     * Bean and cache share the constant name, so this Cache can be injected under that name.
     */
    @Bean(name = ShareConstant.CACHE_NAME_SMS)
    public Cache cache() {
        // All three caches come from the one shared CacheManager; only the TTL differs.
        Cache cache = cacheManager.getCache(ShareConstant.CACHE_NAME_SMS);
        // TTL is in minutes: sms 5, share_ticket 10, share_chain 5, all taken from ShareConstant.
        RedisCacheAutoConfiguration.setTtl(cache, Duration.ofMinutes(ShareConstant.CODE_TTL_MIN_SMS));
        log.info("初始化[{}]缓存完成。", ShareConstant.CACHE_NAME_SMS);
        return cache;
    }

    @Bean(name = ShareConstant.CACHE_NAME_TICKET)
    public Cache cacheShareQuick() {
        Cache cache = cacheManager.getCache(ShareConstant.CACHE_NAME_TICKET);
        RedisCacheAutoConfiguration.setTtl(cache, Duration.ofMinutes(ShareConstant.CODE_TTL_MIN_TICKET));
        log.info("初始化缓存[{}]", ShareConstant.CACHE_NAME_TICKET);
        return cache;
    }

    @Bean(name = ShareConstant.CACHE_NAME_CHAIN)
    public Cache cacheShareChain() {
        // Same steps as the two methods above, with the chain cache's name and TTL constant.
        Cache cache = cacheManager.getCache(ShareConstant.CACHE_NAME_CHAIN);
        RedisCacheAutoConfiguration.setTtl(cache, Duration.ofMinutes(ShareConstant.CODE_TTL_MIN_CHAIN));
        log.info("初始化缓存[{}]", ShareConstant.CACHE_NAME_CHAIN);
        return cache;
    }
}
