/*
 * Holds two lists of Ant path matchers built from a fixed set of default URLs plus comma-separated
 * patterns from AuthConfig. One list is for URLs exempt from authentication and the other for URLs
 * exempt from ACL checks. The ACL list also includes every authentication-exempt URL. Both lists
 * are rebuilt each time a getter is called.
 */
package com.selsafen.security.core.security.access;

import com.selsafen.security.core.config.AuthConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class IgnoreUrlHandler {
    @Autowired
    private AuthConfig authConfig;
    /**
     * Null until getMatchers or getAclMatchers first runs, so isIgnore and isAclIgnore need one of
     * those calls first.
     */
    private List<RequestMatcher> matchers;
    private List<RequestMatcher> aclMatchers;
    private static final String[] defaultUrls = new String[] {
            "/ums/**",
            "/ums/auth/**",
            "/login",
            "/druid",
            "/druid/**",
            "/webjars/**",
            "/swagger-ui.html",
            "/v2/**",
            "/swagger-resources/**",
            "/health"
    };

    public boolean isIgnore(HttpServletRequest request) {
        for (RequestMatcher matcher : matchers) {
            if (matcher.matches(request)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAclIgnore(HttpServletRequest request) {
        for (RequestMatcher matcher : aclMatchers) {
            if (matcher.matches(request)) {
                return true;
            }
        }
        return false;
    }

    private List<RequestMatcher> resolveUrls(String configIgnores){
        List<String> urls = new ArrayList<>(defaultUrls.length);
        urls.addAll(Arrays.asList(defaultUrls));
        if (!StringUtils.isEmpty(configIgnores)) {
            String[] ignores = configIgnores.split(",");
            if (ignores.length > 0) {
                urls.addAll(Arrays.asList(ignores));
            }
        }

        List<RequestMatcher> matchers = new ArrayList<>();
        urls.forEach(url -> {
            matchers.add(new AntPathRequestMatcher(url.trim()));
        });
        return matchers;
    }

    public List<RequestMatcher> getMatchers() {
        // Each call rebuilds both fields from the current config, replacing the earlier lists.
        afterPropertiesSet();
        return matchers;
    }

    public List<RequestMatcher> getAclMatchers() {
        afterPropertiesSet();
        return aclMatchers;
    }

    private void afterPropertiesSet() {
        String configUrls = authConfig.getIgnores();
        String aclConfigUrls = authConfig.getAclIgnores();
        matchers = resolveUrls(configUrls);
        aclMatchers =  resolveUrls(aclConfigUrls);
        //设置通用的免认证URL
        aclMatchers.addAll(matchers);
    }
}
