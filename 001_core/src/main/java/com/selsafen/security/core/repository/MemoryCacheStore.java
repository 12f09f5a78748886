package com.selsafen.security.core.repository;

import com.selsafen.ums.common.token.context.TokenContextHolder;

import org.springframework.cache.Cache;
import org.springframework.cache.concurrent.ConcurrentMapCache;
import org.springframework.cache.support.SimpleCacheManager;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * @description 内存缓存存储器
 */
@Component
public class MemoryCacheStore implements CacheStore {
    /**
     * Every cache created on demand gets this prefix, so a token "abc" gives the cache
     * "UMS_AUTH_abc".
     */
    private static final String CACHE_NAME_PREFIX = "UMS_AUTH_";

    private static final SecurityMemoryCacheManager cacheManager = new SecurityMemoryCacheManager();
    /**
     * Overriding getMissingCache makes getCache create an unknown name instead of returning null.
     */
    private static class SecurityMemoryCacheManager extends SimpleCacheManager {

        @Override
        protected Cache getMissingCache(String name) {
            return new ConcurrentMapCache(CACHE_NAME_PREFIX + name);
        }
    }

    static {
        // Runs once at class load because the manager is static and is never initialized by
        // Spring.
        cacheManager.afterPropertiesSet();
    }

    @Override
    public <K, T> T get(K key, Class<T> type) {
        return getCache().get(key, type);
    }

    @Override
    public <K, V> void put(K key, V value) {
        getCache().put(key, value);
    }

    @Override
    public <K, T> T get(String name, K key, Class<T> type) {
        return getCache(name).get(key, type);
    }

    @Override
    public <K, V> void put(String name, K key, V value) {
        getCache(name).put(key, value);
    }

    private Cache getCache() {
        // Each token gets its own cache; without a token all such calls share DEFAULT_CACHE_NAME.
        String token = TokenContextHolder.getContext().getToken();
        if (!StringUtils.isEmpty(token)) {
            return getCache(token);
        }
        return getCache(CacheStore.DEFAULT_CACHE_NAME);
    }

    private Cache getCache(String name) {
        return cacheManager.getCache(name);
    }
}
