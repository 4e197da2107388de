/*
 * Supplies the cache key generator and three named caches for the policy service. The key
 * generator builds each key from the invoked method's name plus an MD5 of the Jackson-serialized
 * argument array, so two different methods called with equal arguments get different keys. Each
 * cache bean fetches its cache from the injected CacheManager, sets its time to live through
 * RedisCacheAutoConfiguration.setTtl, and exposes it as a bean named after its PolicyConstant
 * cache name.
 */
package cn.synorix.liankong.policy.conf;

import cn.synorix.liankong.cache.config.RedisCacheAutoConfiguration;
import cn.synorix.liankong.policy.constant.PolicyCode;
import cn.synorix.liankong.policy.constant.PolicyConstant;
import cn.synorix.liankong.policy.handler.PolicyException;
import cn.synorix.liankong.utils.MD5Utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.interceptor.KeyGenerator;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

@Component
public class CacheConfig {

    private static final Logger log = LoggerFactory.getLogger(CacheConfig.class);

    @Autowired
    private CacheManager cacheManager;

    @Autowired
    private ObjectMapper objectMapper;


    /**
     * key 生成策略  方法名+MD5
     */
    @Bean
    public KeyGenerator cacheKeyGenerator() {
        log.info("配置key生成策略");
        // Example: a method named find called with the single argument 7 serializes params as the
        // JSON array [7], so its key is find: followed by the MD5 of that text; the target object
        // never enters the key.
        return (target, method, params) -> {
            StringBuilder sb = new StringBuilder();
            sb.append(method.getName());
            sb.append(":");
            String json = null;
            try {
                // The whole params array is serialized, so argument order matters, and a method
                // with no arguments still gets a key from the JSON of an empty array.
                json = objectMapper.writeValueAsString(params);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
                // A parameter Jackson cannot serialize makes the call fail with PARAMETER_ERROR,
                // which GlobalExceptionHandler returns with that code's message.
                throw new PolicyException(PolicyCode.PARAMETER_ERROR);
            }
            sb.append(MD5Utils.toMD5(json));
            return sb.toString();
        };
    }

    @Bean(name = PolicyConstant.CACHE_NAME_RESOURCE)
    public Cache resourceCache(){
        log.info("[{}]配置缓存时间","resourceCache");
        Cache cache_name_resource = cacheManager.getCache(PolicyConstant.CACHE_NAME_RESOURCE);
        // CACHE_NAME_MINUTE_RESOURCE is 5, so resource entries expire after five minutes.
        RedisCacheAutoConfiguration.setTtl(cache_name_resource, Duration.ofMinutes(PolicyConstant.CACHE_NAME_MINUTE_RESOURCE));
        return cache_name_resource;
    }

    @Bean(name = PolicyConstant.CACHE_NAME_TARGET)
    public Cache targetCache(){
        log.info("[{}]配置缓存时间","targetCache");
        Cache cache_name_target = cacheManager.getCache(PolicyConstant.CACHE_NAME_TARGET);
        // CACHE_TIME_MINUTE_TARGET is 5, giving target entries a five-minute lifetime.
        RedisCacheAutoConfiguration.setTtl(cache_name_target, Duration.ofMinutes(PolicyConstant.CACHE_TIME_MINUTE_TARGET));
        return cache_name_target;
    }


    @Bean(name = PolicyConstant.CACHE_NAME_PERMISSION)
    public Cache permissionCache(){
        log.info("[{}]配置缓存时间","permissionCache");
        Cache cache_name_permission = cacheManager.getCache(PolicyConstant.CACHE_NAME_PERMISSION);
        // CACHE_TIME_MINUTE is 5, so permission entries also live five minutes.
        RedisCacheAutoConfiguration.setTtl(cache_name_permission, Duration.ofMinutes(PolicyConstant.CACHE_TIME_MINUTE));
        return cache_name_permission;
    }
}
