/*
 * Plain mutable holder implementing AuthContext: each setter stores its argument without checks,
 * so null is accepted, and each getter returns the last stored value, or null if it was never set.
 */
package com.selsafen.security.core.util.context;

import com.selsafen.security.core.entity.UserTenantStore;

/**
 * 认证上下文接口实现类
 * @ClassName: AuthContextImpl
 */
public class AuthContextImpl implements AuthContext {

    private UserTenantStore userTenantStore;
    /**
     * Backs getUserAppId and setUserAppId even though the field name differs from the accessor
     * names.
     */
    private Long appId;
    private String appCode;

    @Override
    public UserTenantStore getUserTenantStore() {
        return this.userTenantStore;
    }

    @Override
    public void setUserTenantStore(UserTenantStore userTenantStore) {
        this.userTenantStore = userTenantStore;
    }

    @Override
    public Long getUserAppId() {
        return this.appId;
    }

    @Override
    public void setUserAppId(Long userAppId) {
        this.appId = userAppId;
    }

    @Override
    public void setUserAppCode(String userAppCode) {
        this.appCode = userAppCode;
    }

    @Override
    public String getUserAppCode() {
        return this.appCode;
    }


}
