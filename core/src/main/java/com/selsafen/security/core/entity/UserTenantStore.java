/*
 * Holds the app, tenant and store identifiers and store type of a user's current (login) context
 * as a serializable bean with plain getters and setters.
 */
package com.selsafen.security.core.entity;

import java.io.Serializable;

/**
 *  用户当前(登陆)租户门店信息
 */
public class UserTenantStore implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable after compatible class changes.
     */
    private static final long serialVersionUID = 6915177802208463682L;

    /**
     * One key string per field; this class itself never reads them.
     */
    public final static String APP_ID_KEY = "GvtAppId";
    public final static String TENANT_ID_KEY = "GvtTenantId";
    public final static String STORE_ID_KEY = "GvtStoreId";
    public final static String STORE_TYPE_KEY = "GvtStoreType";

    /**
     * Boxed types, so each identifier stays null until set.
     */
    private Long appId;
    private Long storeId;
    private Long tenantId;
    private String storeType;

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }
}
