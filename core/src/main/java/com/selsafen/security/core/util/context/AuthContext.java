/*
 * Declares the authentication state for a caller: a user tenant store plus an application id and
 * code, each readable and writable on its own.
 */
package com.selsafen.security.core.util.context;

import com.selsafen.security.core.entity.UserTenantStore;

/**
 * 认证上下文
 * @ClassName: AuthContext
 */
public interface AuthContext {

    public UserTenantStore getUserTenantStore();

    public void setUserTenantStore(UserTenantStore user);

    public Long getUserAppId();

    public void setUserAppId(Long userAppId);

    public void setUserAppCode(String userAppCode);

    public String getUserAppCode();
}
