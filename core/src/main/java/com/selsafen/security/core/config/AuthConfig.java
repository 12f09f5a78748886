/*
 * Holds the settings bound from the ums.auth properties prefix, including client system
 * credentials, ignore path lists, ACL switches and a nested CORS block. Spring binds the values
 * through the setters after field injection, so ignoreUrlHandler is already set when setIgnores or
 * setAclIgnores runs. After storing its list, each of these two setters calls the handler's
 * getAclMatchers and discards the result. Fields without a configured value keep the defaults
 * declared here.
 */
package com.selsafen.security.core.config;

import com.selsafen.msf.app.apollo.AutoUpdate;
import com.selsafen.security.core.security.access.IgnoreUrlHandler;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("ums.auth")
@AutoUpdate(perfix = "ums.auth")
public class AuthConfig implements Serializable {

    private static final long serialVersionUID = 279981981777931663L;

    @Autowired
    IgnoreUrlHandler ignoreUrlHandler;

    private String userPubSecretKey;
    private String clientSystemId;
    /**
     * Starts as an empty string rather than null, so readers can split it without a null check.
     */
    private String ignores = "";
    /**
     * 除了系统角色验证外的无需授权的其他路径
     */
    private String aclIgnores;
    /**
     * Defaults to "STRICT" when no strategy is configured.
     */
    private String strategy = "STRICT";

    /**
     * Stays null unless the cors block is configured; AbstractWebSecurityConfigurer checks for
     * null before reading it.
     */
    private Cros cors;

    private String clientSystemSecret;

    private Boolean enabled = true;

    private Boolean aclEnabled = false;

    private String adminUser;

    /**
     * Defaults to 3600.
     */
    private Long refreshRate = 3600L;

    public String getAdminUser() {
        return adminUser;
    }

    public void setAdminUser(String adminUser) {
        this.adminUser = adminUser;
    }

    public String getUserPubSecretKey() {
        return userPubSecretKey;
    }

    public void setUserPubSecretKey(String userPubSecretKey) {
        this.userPubSecretKey = userPubSecretKey;
    }

    public String getClientSystemId() {
        return clientSystemId;
    }

    public void setClientSystemId(String clientSystemId) {
        this.clientSystemId = clientSystemId;
    }

    public String getIgnores() {
        return ignores;
    }

    public void setIgnores(String ignores) {
        this.ignores = ignores;
        // Called after the assignment so the handler sees the new list.
        ignoreUrlHandler.getAclMatchers();
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public Cros getCors() {
        return cors;
    }

    public void setCors(Cros cors) {
        this.cors = cors;
    }

    public String getClientSystemSecret() {
        return clientSystemSecret;
    }

    public void setClientSystemSecret(String clientSystemSecret) {
        this.clientSystemSecret = clientSystemSecret;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getAclIgnores() {
        return aclIgnores;
    }

    public void setAclIgnores(String aclIgnores) {
        this.aclIgnores = aclIgnores;
        ignoreUrlHandler.getAclMatchers();
    }

    public Boolean getAclEnabled() {
        return aclEnabled;
    }

    public void setAclEnabled(Boolean aclEnabled) {
        this.aclEnabled = aclEnabled;
    }

    public Long getRefreshRate() {
        return refreshRate;
    }

    public void setRefreshRate(Long refreshRate) {
        this.refreshRate = refreshRate;
    }

    public static class Cros {
        /**
         * Always sent as the base of the allowed header list; configured headers can only add to
         * it.
         */
        private static final String defaultHeaders = "Origin, No-Cache, X-Requested-With, If-Modified-Since, Pragma, Last-Modified, Cache-Control, Expires, Content-Type, X-E4M-With, token, Authorization, Access-Control-Allow-Origin,Access-Control-Allow-Headers,Access-Control-Allow-Methods, GvtAppId, GvtStoreId, GvtStoreType, SourceFront, Accept-Language, SourceFrontVersion";

        /**
         * CORS is off unless allow is set to true; the other defaults allow every origin with
         * credentials.
         */
        private Boolean allow = false;
        private String origins = "*";
        private Boolean credentials = true;
        private String methods = "POST, GET, OPTIONS, DELETE ,PUT, HEAD";
        private String headers;

        public Boolean getAllow() {
            return allow;
        }

        public void setAllow(Boolean allow) {
            this.allow = allow;
        }

        public String getOrigins() {
            return origins;
        }

        public void setOrigins(String origins) {
            this.origins = origins;
        }

        public Boolean getCredentials() {
            return credentials;
        }

        public void setCredentials(Boolean credentials) {
            this.credentials = credentials;
        }

        public String getMethods() {
            return methods;
        }

        public void setMethods(String methods) {
            this.methods = methods;
        }

        public String getHeaders() {
            // Appends rather than replaces: headers "X-Foo" yield the default list followed by ",
            // X-Foo"; a null or empty value yields the defaults alone.
            if (StringUtils.isNotEmpty(headers)) {
                return defaultHeaders + ", " + headers;
            }
            return defaultHeaders;
        }

        public void setHeaders(String headers) {
            this.headers = headers;
        }
    }
}
