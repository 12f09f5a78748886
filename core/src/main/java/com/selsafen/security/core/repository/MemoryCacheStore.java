/*
 * Backs CacheStore with in-memory Spring caches. Calls that name a cache use a shared cache
 * created on first use under the UMS_AUTH_ prefix. Calls without a name use a cache tied to the
 * current request token, or fall back to the default named cache when no token is present. Values
 * are stored as given, and typed reads return null for a missing key.
 */
package com.selsafen.security.core.repository;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.selsafen.ums.common.token.context.TokenContextHolder;

import java.util.concurrent.TimeUnit;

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
    private static final String CACHE_NAME_PREFIX = "UMS_AUTH_";

    private static final SecurityMemoryCacheManager cacheManager = new SecurityMemoryCacheManager();
    private static class SecurityMemoryCacheManager extends SimpleCacheManager {

        @Override
        protected Cache getMissingCache(String name) {
            return new ConcurrentMapCache(CACHE_NAME_PREFIX + name);
        }
    }

    /**
     * The cache of a token goes once the token is unused for an hour, so tokens that are no longer
     * sent hold no memory; a token that comes back has its data fetched again.
     */
    private static final com.github.benmanes.caffeine.cache.Cache<String, Cache> tokenCaches =
            Caffeine.newBuilder().expireAfterAccess(1, TimeUnit.HOURS).build();

    static {
        // The manager is built by hand rather than as a Spring bean, so its initialization runs
        // here once, when the class loads.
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
        String token = TokenContextHolder.getContext().getToken();
        if (!StringUtils.isEmpty(token)) {
            // Per-token caches live only in tokenCaches, not in the manager, so the name-based
            // methods do not reach them.
            return tokenCaches.get(token, cacheManager::getMissingCache);
        }
        return getCache(CacheStore.DEFAULT_CACHE_NAME);
    }

    private Cache getCache(String name) {
        return cacheManager.getCache(name);
    }
}
