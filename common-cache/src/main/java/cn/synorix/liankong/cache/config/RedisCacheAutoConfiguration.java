/*
 * Connects Spring's cache abstraction to Redis. It builds a non-locking cache writer from the
 * string template's connection factory, default settings that prefix every key with its cache name
 * and a colon, and a cache manager that joins the two. A static helper changes the entry TTL of
 * one Redis cache that already exists, at runtime.
 */
package cn.synorix.liankong.cache.config;

import java.lang.reflect.Field;
import java.time.Duration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.cache.CacheKeyPrefix;
import org.springframework.data.redis.cache.RedisCache;
import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.cache.RedisCacheWriter;
import org.springframework.data.redis.core.StringRedisTemplate;

@Configuration
public class RedisCacheAutoConfiguration {

    @Bean
    public RedisCacheWriter redisCacheWriter(@Autowired StringRedisTemplate stringRedisTemplate) {
        return RedisCacheWriter.nonLockingRedisCacheWriter(stringRedisTemplate.getConnectionFactory());
    }

    @Bean
    public RedisCacheConfiguration redisCacheConfiguration() {
        // The prefix is the bare cache name plus a colon, so cache "user" stores its entries under
        // keys starting with "user:".
        return RedisCacheConfiguration.defaultCacheConfig().computePrefixWith(new CacheKeyPrefix() {
            @Override
            public String compute(String cacheName) {
                return cacheName + ":";
            }
        });
    }

    @Bean
    public CacheManager cacheManager(@Autowired RedisCacheWriter redisCacheWriter, @Autowired RedisCacheConfiguration redisCacheConfiguration) {
        return RedisCacheManager.builder(redisCacheWriter)
                .cacheDefaults(redisCacheConfiguration).build();
    }

    public static void setTtl(Cache cache, Duration duration) {
        // Caches that are not Redis-backed are left untouched, with no error.
        if (cache instanceof  RedisCache) {
            RedisCache redisCache = (RedisCache) cache;
            Field cacheConfig = null;
            try {
                // RedisCache offers no setter for its configuration, so the field is replaced via reflection
                cacheConfig = RedisCache.class.getDeclaredField("cacheConfig");
                boolean defAccessible = cacheConfig.isAccessible();
                cacheConfig.setAccessible(true);
                // entryTtl returns a copy of the current configuration with only the TTL changed,
                // so the prefix and other settings are kept; only entries written afterwards get
                // the new expiry.
                cacheConfig.set(redisCache, redisCache.getCacheConfiguration().entryTtl(duration));
                cacheConfig.setAccessible(defAccessible);
            } catch (NoSuchFieldException e) {
                // A reflection failure is only printed, and the cache keeps its old TTL.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
