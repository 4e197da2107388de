/*
 * Keeps lists of PageText per key in one static Guava cache, so every caller shares the same
 * entries. An entry is dropped five minutes after its last read or write, or at once through
 * remove.
 */
package cn.synorix.liankong.sdk.reader.service;

import cn.synorix.liankong.sdk.reader.model.PageText;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Service;

@Service
public class OfdCache {

    private static Cache<String, List<PageText>> cache = CacheBuilder.newBuilder()
            .concurrencyLevel(Runtime.getRuntime().availableProcessors())
            .initialCapacity(100)
            .expireAfterAccess(5, TimeUnit.MINUTES)
            .build();

    public static void remove(String key) {
        cache.invalidate(key);
    }

    public static void putPageIndex(String key, List<PageText> val) {
        cache.put(key, val);
    }

    public static List<PageText> getPageIndex(String key) {
        // Returns null when the key is absent or has expired.
        return cache.getIfPresent(key);
    }

}
