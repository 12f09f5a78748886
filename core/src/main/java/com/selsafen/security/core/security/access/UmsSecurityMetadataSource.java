/*
 * Supplies the business-function IDs a request needs. It looks up the request mapping of the app
 * chosen in the current thread's AuthContext and returns the attributes of the first matcher that
 * accepts the request. It relies on AuthRepository holding each app's mapping before requests
 * arrive; until then it finds nothing.
 */
package com.selsafen.security.core.security.access;

import com.selsafen.security.core.repository.AuthRepository;
import com.selsafen.security.core.util.context.AuthContextHolder;

import java.util.Collection;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.stereotype.Component;

/**
 * @description 请求所需权限（业务功能ID）的来源：当前应用的请求映射中匹配请求的那一项
 */
@Component
public class UmsSecurityMetadataSource implements FilterInvocationSecurityMetadataSource {

    @Autowired
    private AuthRepository authRepository;

    /**
     * Null when no app is chosen, the app has no mapping, or no matcher of the app matches.
     */
    @Override
    public Collection<ConfigAttribute> getAttributes(Object object) throws IllegalArgumentException {
        // The app ID is read from the thread-bound context, so the mapping consulted changes with
        // each request's chosen app.
        Map<RequestMatcher, Collection<ConfigAttribute>> requestMapping =
                authRepository.getAppRequestMapping(AuthContextHolder.getContext().getUserAppId());
        if (requestMapping != null) {
            // The map's iteration order decides which entry wins when several matchers accept the
            // same request, because the first match returns at once.
            for (Map.Entry<RequestMatcher, Collection<ConfigAttribute>> entry : requestMapping.entrySet()) {
                // The cast assumes a FilterInvocation, which is the only type that supports
                // accepts.
                if (entry.getKey().matches(((FilterInvocation) object).getRequest())) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    @Override
    public Collection<ConfigAttribute> getAllConfigAttributes() {
        return null;
    }

    @Override
    public boolean supports(Class<?> clazz) {
        return FilterInvocation.class.isAssignableFrom(clazz);
    }
}
