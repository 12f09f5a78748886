package com.selsafen.security.core.repository;

import com.selsafen.msf.api.exception.ServiceException;
import com.selsafen.security.core.entity.UserAuthorizedApp;
import com.selsafen.security.core.entity.UserAuthorizedAppCache;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * @description 认证授权信息仓库
 */
public interface AuthRepository {

    /**
     * 获取用户当前选定的应用授权信息。
     *
     * @return 用户应用
     */
    UserAuthorizedApp getUserCurrentApp() throws ServiceException;

    /**
     * 保存用户应用映射关系。key为应用id，value为应用授权信息。
     *
     * @param userAppMappings 应用映射
     */
    void saveUserAppMappings(Map<Long, UserAuthorizedAppCache> userAppMappings) throws ServiceException;

    /**
     * 获取用户应用映射关系。key为应用id，value为应用授权信息。
     *
     * @return 应用映射
     */
    Map<Long, UserAuthorizedAppCache> getUserAppMappings() throws ServiceException;

    /**
     * 保存应用请求映射关系。key为应用id，value为对应的请求映射关系。
     *
     * @param appRequestMappings 应用请求映射
     */
    void saveAppRequestMappings(Map<Long, Map<RequestMatcher, Collection<ConfigAttribute>>> appRequestMappings) throws ServiceException;

    /**
     * 获取指定应用id下的请求映射关系。
     *
     * @param appId 应用id
     *
     * @return 应用的请求映射
     */
    Map<RequestMatcher, Collection<ConfigAttribute>> getAppRequestMapping(Long appId) throws ServiceException;

    /**
     * 获取用户角色编码集合。
     *
     * @return 角色编码集合
     */
    List<String> getUserRoleCodes() throws ServiceException;

    /**
     * 保存用户角色编码集合。
     *
     * @param roleCodes 角色编码
     */
    void saveUserRoleCodes(List<String> roleCodes) throws ServiceException;
}
