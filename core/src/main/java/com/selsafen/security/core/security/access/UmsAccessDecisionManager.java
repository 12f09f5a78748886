/*
 * Grants a request only when the user's currently selected app holds at least one of the function
 * IDs the request requires. decide reads the app ID from the thread's AuthContextHolder and looks
 * it up in the map from AuthRepository. It returns quietly on the first matching attribute; every
 * other path throws AccessDeniedException.
 */
package com.selsafen.security.core.security.access;

import com.selsafen.security.core.entity.UserAuthorizedAppCache;
import com.selsafen.security.core.repository.AuthRepository;
import com.selsafen.security.core.util.context.AuthContextHolder;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * @description 用户对请求的访问权限认证管理
 */
@Component
public class UmsAccessDecisionManager implements AccessDecisionManager {

    private static Log logger = LogFactory.getLog(UmsAccessDecisionManager.class);

    @Autowired
    private AuthRepository authRepository;

    @Override
    public void decide(Authentication authentication, Object object, Collection<ConfigAttribute> configAttributes) throws AccessDeniedException, InsufficientAuthenticationException {
        // A null ID means no app is selected for this request, so access is denied before any
        // lookup.
        Long userAppId = AuthContextHolder.getContext().getUserAppId();
        if (userAppId == null) {
            logger.error("看到这个提示肯能是用户不只一个产品，而且没有选择当前使用的产品。");
            throw new AccessDeniedException("权限不足");
        }
        Map<Long, UserAuthorizedAppCache> appMappings = authRepository.getUserAppMappings();
        UserAuthorizedAppCache userApp = appMappings.get(userAppId);

        // An unknown app or an empty function map denies access, as does an empty attribute
        // collection, since the loop then never runs.
        if (userApp != null && !CollectionUtils.isEmpty(userApp.getBisFunctionMap())) {
            for (ConfigAttribute attribute : configAttributes) {
                String bisFunctionId = attribute.getAttribute();
                // Each attribute must be numeric text, or Long.valueOf throws
                // NumberFormatException. For example, with attributes "12","7" and map keys {7},
                // "7" matches and access is granted.
                if (userApp.getBisFunctionMap().containsKey(Long.valueOf(bisFunctionId))) {
                    return;
                }
            }
        }
        throw new AccessDeniedException("权限不足");
    }

    @Override
    public boolean supports(ConfigAttribute attribute) {
        // Accepts every attribute type.
        return true;
    }

    @Override
    public boolean supports(Class<?> clazz) {
        return true;
    }
}
