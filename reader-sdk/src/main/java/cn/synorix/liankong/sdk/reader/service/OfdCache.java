package cn.synorix.liankong.sdk.reader.service;

import cn.synorix.liankong.sdk.reader.model.PageText;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Service;

@Service
public class OfdCache {

    private static Cache<String, List<PageText>> build = CacheBuilder.newBuilder()
            .concurrencyLevel(Runtime.getRuntime().availableProcessors())
            .initialCapacity(100)
            .expireAfterAccess(5, TimeUnit.MINUTES)
            .build();

    public static void remove(String key) {
        build.invalidate(key);
    }

    public static void putPageIndex(String key, List<PageText> val) {
        build.put(key, val);
    }

    public static List<PageText> getPageIndex(String key) {
        return build.getIfPresent(key);
    }

}
