/*
 * Boots the SMS service with caching and service discovery enabled, and publishes the cache named
 * by CACHE_NAME as a bean called "smsCode" after passing a five-minute duration to
 * RedisCacheAutoConfiguration.setTtl. The controller injects that bean by the same qualifier, so
 * verification codes it writes live in this cache.
 */
package cn.synorix.liankong.sms;

import cn.synorix.liankong.cache.config.RedisCacheAutoConfiguration;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.context.annotation.Bean;

/**
 * 发送短信模块Application
 *
 */
@EnableCaching
@EnableDiscoveryClient
@SpringBootApplication
public class SMSApplication {
    private static final Logger log = LoggerFactory.getLogger(SMSApplication.class);
    private static final String CACHE_NAME = "sms";
    /**
     * Expiry for stored codes, in minutes; turned into a Duration with Duration.ofMinutes when the
     * cache bean is built.
     */
    private static final long CODE_TTL_MIN = 5L;

    public static void main(String[] args) {
        SpringApplication.run(SMSApplication.class , args);
    }

    /**
     * 配置短信验证码缓存管理
     *
     * @param cacheManager 缓存管理器
     * @return 验证码缓存
     */
    @Bean(value = "smsCode")
    public Cache cache(@Autowired CacheManager cacheManager){
        Cache smsCodeCache = cacheManager.getCache(CACHE_NAME);
        //设置当前缓存块5分钟的缓存时间
        RedisCacheAutoConfiguration.setTtl(smsCodeCache, Duration.ofMinutes(CODE_TTL_MIN));
        log.info("初始化【{}】缓存完成。",CACHE_NAME);
        // The returned object is the same cache whose TTL was just set, so every injection point
        // qualified "smsCode" shares its entries.
        return smsCodeCache;
    }
}
