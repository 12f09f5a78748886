/*
 * Implements AuthRepository on top of a CacheStore under three fixed keys. User app mappings and
 * role codes go through the two-argument store calls, which MemoryCacheStore scopes to the
 * caller's token. The app request table goes into the named default cache shared by all callers.
 * Reads return a fresh empty map when the stored map is missing or empty, except role codes, which
 * come back as the store gives them.
 */
package com.selsafen.security.core.repository;

import com.selsafen.msf.api.exception.ServiceException;
import com.selsafen.security.core.entity.UserAuthorizedApp;
import com.selsafen.security.core.entity.UserAuthorizedAppCache;
import com.selsafen.security.core.util.context.AuthContextHolder;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * @description 认证授权信息默认实现仓库
 */
@Component
public class DefaultAuthRepository implements AuthRepository {

    /**
     * 用户应用映射缓存key
     */
    private static final String USER_AUTHORIZED_APP_MAPPINGS_KEY = "USER_AUTHORIZED_APP_MAPPINGS_KEY";

    /**
     * 用户角色编码缓存key
     */
    private static final String USER_ROLE_CODES_KEY = "USER_ROLE_CODES_KEY";

    /**
     * 应用请求映射缓存key
     */
    private static final String APP_REQUEST_MAPPING_KEY = "APP_REQUEST_MAPPING_KEY";

    @Autowired
    private CacheStore store;

    /**
     * 获取当前用户所选应用的授权信息（id、编码、名称）。
     *
     * @return 当前用户应用授权信息
     */
    @Override
    public UserAuthorizedApp getUserCurrentApp() throws ServiceException {
        // Returns null when no app is selected or when the selected id is not among the user's
        // cached apps.
        Long appId = AuthContextHolder.getContext().getUserAppId();
        if (appId != null) {
            Map<Long, UserAuthorizedAppCache> userAppMappings = getUserAppMappings();
            if (!CollectionUtils.isEmpty(userAppMappings)) {
                UserAuthorizedAppCache app = userAppMappings.get(appId);
                if (app != null) {
                    // Builds a plain copy with only id, name and code, so callers never receive
                    // the cached business function map.
                    return new UserAuthorizedApp(app.getId(), app.getName(), app.getCode());
                }
            }
        }
        return null;
    }

    /**
     * 保存应用请求映射关系到缓存。 key为应用ID，value为该应用对应的请求Matcher与业务功能ID映射关系。
     *
     * @param appRequestMappings 应用请求映射关系
     */
    @Override
    public void saveAppRequestMappings(Map<Long, Map<RequestMatcher, Collection<ConfigAttribute>>> appRequestMappings) throws ServiceException {
        store.put(CacheStore.DEFAULT_CACHE_NAME, APP_REQUEST_MAPPING_KEY, appRequestMappings);
    }

    /**
     * 获取指定应用id下的(请求，权限)映射关系。
     *
     * @param appId 应用id
     *
     * @return (请求，权限)映射
     */
    @Override
    public Map<RequestMatcher, Collection<ConfigAttribute>> getAppRequestMapping(Long appId) throws ServiceException {
        Map<Long, Map<RequestMatcher, Collection<ConfigAttribute>>> mappings =
                store.get(CacheStore.DEFAULT_CACHE_NAME, APP_REQUEST_MAPPING_KEY, HashMap.class);
        if (!CollectionUtils.isEmpty(mappings)) {
            // May return null for an app id absent from a non-empty table; only a missing or empty
            // table yields the empty map.
            return mappings.get(appId);
        }

        return new HashMap<>();
    }

    /**
     * 保存用户可访问应用信息集合到缓存。
     *
     * @param userAppMappings 用户应用信息
     */
    @Override
    public void saveUserAppMappings(Map<Long, UserAuthorizedAppCache> userAppMappings) throws ServiceException {
        store.put(USER_AUTHORIZED_APP_MAPPINGS_KEY, userAppMappings);
    }

    /**
     * 获取用户可访问应用信息映射关系。
     *
     * @return 用户应用信息
     */
    @Override
    public Map<Long, UserAuthorizedAppCache> getUserAppMappings() throws ServiceException {
        Map<Long, UserAuthorizedAppCache> map =  store.get(USER_AUTHORIZED_APP_MAPPINGS_KEY, HashMap.class);
        return !CollectionUtils.isEmpty(map) ? map : new HashMap<>(0);
    }

    /**
     * 获取用户在当前应用的角色编码集合。
     *
     * @return 角色编码集合
     */
    @Override
    public List<String> getUserRoleCodes() throws ServiceException {
        // With MemoryCacheStore, this yields null when no codes were saved, since there is no
        // empty-list fallback.
        return store.get(USER_ROLE_CODES_KEY, List.class);
    }

    /**
     * 保存用户角色编码集合到缓存。
     *
     * @param roleCodes 角色编码集合
     */
    @Override
    public void saveUserRoleCodes(List<String> roleCodes) throws ServiceException {
        store.put(USER_ROLE_CODES_KEY, roleCodes);
    }


}
