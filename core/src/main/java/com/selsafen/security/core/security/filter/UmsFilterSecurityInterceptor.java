/*
 * Authorization filter built on Spring Security's AbstractSecurityInterceptor that reads the
 * ignore attribute and token context left by UmsAuthenticationFilter, so it has to run after that
 * filter. For each request it marks itself applied, then lets ignored requests and subsystem-token
 * requests through without authorization. When no attributes are configured, it rejects the
 * request under the STRICT strategy; otherwise it wraps the rest of the chain in beforeInvocation,
 * finallyInvocation and afterInvocation. Each path that continues goes through doNext, which
 * refreshes the token unless the controller or URL is exempt.
 */
package com.selsafen.security.core.security.filter;

import com.selsafen.msf.api.exception.ServiceException;
import com.selsafen.security.core.config.AuthConfig;
import com.selsafen.security.core.constant.AuthStrategyEnum;
import com.selsafen.security.core.constant.UmsConstant;
import com.selsafen.security.core.security.access.IgnoreUrlHandler;
import com.selsafen.security.core.security.handler.TokenRefreshHandler;
import com.selsafen.security.core.util.ResponseUtils;
import com.selsafen.security.core.util.context.SpringControllerUtils;
import com.selsafen.ums.common.constant.TokenInfoTypeEnum;
import com.selsafen.ums.common.errcode.AuthErrCodeEnum;
import com.selsafen.ums.common.token.TokenInfo;
import com.selsafen.ums.common.token.context.TokenContextHolder;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityMetadataSource;
import org.springframework.security.access.intercept.AbstractSecurityInterceptor;
import org.springframework.security.access.intercept.InterceptorStatusToken;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;

/**
 * <p>
 * 鉴权过滤器
 * </p>
 */
public class UmsFilterSecurityInterceptor extends AbstractSecurityInterceptor implements Filter {

    /**
     * Request attribute key recording that this interceptor already ran for the request.
     */
    private static final String FILTER_APPLIED = "__ums_filterSecurityInterceptor_filterApplied";
    /**
     * Supplies the ConfigAttributes for each request; it must be set through the setter before the
     * first request.
     */
    private FilterInvocationSecurityMetadataSource securityMetadataSource;
    /**
     * When true, a second pass over the same request skips all checks and goes straight to the
     * chain.
     */
    private boolean observeOncePerRequest = true;

    @Autowired
    private AuthConfig authConfig;
    @Autowired
    private TokenRefreshHandler tokenRefreshHandler;
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private IgnoreUrlHandler ignoreUrlHandler;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        // A ServiceException is answered with its code, whether thrown directly or as the cause of
        // another exception; any other failure is logged and answered with code "-1".
        FilterInvocation fi = new FilterInvocation(request, response, chain);
        try {
            invoke(fi);
        } catch (ServiceException e) {
            ResponseUtils.sendError(response, e.getCode(), e.getMessage());
        } catch (Exception e) {
            if (e.getCause() instanceof ServiceException) {
                ServiceException serviceException = (ServiceException) e.getCause();
                ResponseUtils.sendError(response, serviceException.getCode(), serviceException.getMessage());
            } else {
                logger.error("鉴权失败", e);
                ResponseUtils.sendError(response, "-1", "鉴权失败，请稍后再试");
            }
        }
    }

    public FilterInvocationSecurityMetadataSource getSecurityMetadataSource() {
        return this.securityMetadataSource;
    }

    @Override
    public void destroy() {

    }

    @Override
    public Class<?> getSecureObjectClass() {
        return FilterInvocation.class;
    }

    public SecurityMetadataSource obtainSecurityMetadataSource() {
        return this.securityMetadataSource;
    }

    public void setSecurityMetadataSource(FilterInvocationSecurityMetadataSource newSource) {
        this.securityMetadataSource = newSource;
    }

    /**
     * 方法拦截操作
     *
     * @param fi
     * @throws IOException
     * @throws ServletException
     */
    public void invoke(FilterInvocation fi) throws IOException, ServletException {
        if ((fi.getRequest() != null) && (fi.getRequest().getAttribute(FILTER_APPLIED) != null)
                && observeOncePerRequest) {
            // 每个请求的过滤器只应用一次，否则需要配置ObserveOncePerRequest
            fi.getChain().doFilter(fi.getRequest(), fi.getResponse());
        } else {
            if (fi.getRequest() != null) {
                fi.getRequest().setAttribute(FILTER_APPLIED, Boolean.TRUE);
            }

            // 认证阶段根据条件进行ignore标识，无需鉴权，直接进行刷新cookie中的Token
            if (null != fi.getRequest().getAttribute(UmsConstant.AUTH_IGNORE_REMARK.getValue())) {
                // Ignored requests skip the metadata lookup, the strategy check and
                // beforeInvocation, but still may get a token refresh in doNext.
                doNext(fi);
                return;
            }

            Collection<ConfigAttribute> attributes = obtainSecurityMetadataSource().getAttributes(fi);
            // With no attributes, STRICT answers with AUTH_ERROR and stops; any other strategy
            // falls through to the RPC check and beforeInvocation.
            if (attributes == null || attributes.isEmpty()) {
                AuthStrategyEnum strategy = getStrategyEnum();
                if (strategy == AuthStrategyEnum.STRICT) {
                    // 严格模式下无权限配置则拒绝
                    ResponseUtils.sendError(fi.getResponse(), AuthErrCodeEnum.AUTH_ERROR);
                    return;
                }
            }
            // 库间调用无需认证
            if (isRPCCall()) {
                // Subsystem tokens bypass beforeInvocation entirely, even when attributes are
                // configured.
                doNext(fi);
                return;
            }

            // beforeInvocation may throw to deny access; finallyInvocation runs even if the chain
            // throws, while afterInvocation runs only on normal completion and receives null as
            // the returned object.
            InterceptorStatusToken token = super.beforeInvocation(fi);
            try {
                doNext(fi);
            } finally {
                super.finallyInvocation(token);
            }
            super.afterInvocation(token, null);
        }
    }

    /**
     * 判断是否是库间调用（子系统Token）
     *
     * @return true/false
     */
    private boolean isRPCCall() {

        // Returns false when no token info is in context, as with an ignored request that carried
        // no token.
        TokenInfo tokenInfo = TokenContextHolder.getContext().getTokenInfo();
        return tokenInfo != null && TokenInfoTypeEnum.SUBSYSTEM.getValue().equals(tokenInfo.getType());
    }

    private void doNext(FilterInvocation fi) throws IOException, ServletException {
        // Admin and ignore-attribute requests are not excluded here, so they are refreshed unless
        // their controller or URL is exempt.
        if (!SpringControllerUtils.isIgnoreSecurity(applicationContext, fi.getRequest())
                && !ignoreUrlHandler.isIgnore(fi.getRequest())) {
            tokenRefreshHandler.refreshToken(fi);
        }
        fi.getChain().doFilter(fi.getRequest(), fi.getResponse());
    }

    public boolean isObserveOncePerRequest() {
        return observeOncePerRequest;
    }

    public void setObserveOncePerRequest(boolean observeOncePerRequest) {
        this.observeOncePerRequest = observeOncePerRequest;
    }

    private AuthStrategyEnum getStrategyEnum() {

        String strategy = authConfig.getStrategy();
        // Upper-casing lets "strict" match STRICT; an unknown name makes valueOf throw
        // IllegalArgumentException, which doFilter answers with code "-1".
        return AuthStrategyEnum.valueOf(strategy.toUpperCase());
    }
}
