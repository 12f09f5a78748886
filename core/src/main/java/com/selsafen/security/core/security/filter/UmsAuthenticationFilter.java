/*
 * Runs once per request to read the request token and the Feign token and decide whether the
 * request is exempt from authorization. Unless it is skipped, it parses the token with the
 * configured public key and saves the token info into context; for type "0" tokens with no cached
 * app mappings it also fetches the user authorization. Exempt requests get a request attribute
 * that UmsFilterSecurityInterceptor checks to skip authorization. Each run first clears the token
 * context and calls the handler's prepare. Failures become ServiceExceptions that doFilterInternal
 * turns into error responses, so the chain is not called.
 */
package com.selsafen.security.core.security.filter;

import com.selsafen.msf.api.exception.ServiceException;
import com.selsafen.security.core.config.AuthConfig;
import com.selsafen.security.core.constant.UmsConstant;
import com.selsafen.security.core.repository.AuthRepository;
import com.selsafen.security.core.security.access.IgnoreUrlHandler;
import com.selsafen.security.core.security.handler.AuthenticationHandler;
import com.selsafen.security.core.security.handler.LoginHandler;
import com.selsafen.security.core.spi.AuthProvider;
import com.selsafen.security.core.util.ResponseUtils;
import com.selsafen.security.core.util.TokenUtils;
import com.selsafen.security.core.util.context.SpringControllerUtils;
import com.selsafen.ums.common.errcode.AuthErrCodeEnum;
import com.selsafen.ums.common.errorcode.CommonErrCodeEnum;
import com.selsafen.ums.common.token.TokenInfo;
import com.selsafen.ums.common.token.context.TokenContextHolder;
import com.selsafen.ums.modules.auth.dto.UserAuthorizationDTO;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.CollectionUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 认证过滤器
 *
 * 1.校验Token 2.设置Token上下文 3.保存用户相关信息
 */
public class UmsAuthenticationFilter extends OncePerRequestFilter implements ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(UmsAuthenticationFilter.class);

    @Autowired
    private AuthConfig authConfig;
    @Autowired
    private IgnoreUrlHandler ignoreUrlHandler;
    @Autowired
    private AuthRepository authRepository;
    @Autowired
    private AuthProvider authProvider;
    @Autowired
    private LoginHandler loginHandler;
    @Autowired
    private AuthenticationHandler authenticationHandler;
    /**
     * Set by Spring through setApplicationContext and used to check whether the target controller
     * is marked to ignore security.
     */
    private ApplicationContext applicationContext;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) {

        // A ServiceException is sent with its own code and message; anything else is logged and
        // sent with code "-1" plus its message. In both cases the request stops here without
        // reaching the chain.
        try {
            executeFilterInternal(request, response, chain);
        } catch (ServiceException e) {
            ResponseUtils.sendError(response, e.getCode(), e.getMessage());
        } catch (Exception e) {
            log.error("授权处理失败", e);
            ResponseUtils.sendError(response, "-1", "授权处理失败，请稍后再试" + e.getMessage());
        }
    }

    /**
     * 校验请求中的Token并保存认证上下文；忽略认证且未携带Token的请求直接放行
     *
     * @param request
     * @param response
     * @param chain
     * @throws IOException
     * @throws ServletException
     */
    private void executeFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException, ServiceException {
        log.debug("请求路径：" + request.getRequestURI());

        // 清空认证上下文
        TokenContextHolder.clean();

        // 预处理
        authenticationHandler.prepare();

        // Both tokens are read up front; further down, the request token wins when both are
        // present.
        String token = TokenUtils.getRequestAuthorization(request);
        String feignToken = TokenUtils.getFeignAuthorization(request);

        // Exempt when auth is disabled, the URL is in the ignore list, or the controller is marked
        // to ignore security; because of short-circuiting, a disabled config never consults the
        // URL checks.
        boolean isIgnore = !authConfig.getEnabled() || ignoreUrlHandler.isIgnore(request)
                || SpringControllerUtils.isIgnoreSecurity(applicationContext, request);

        // Only an ignored request with no token at all (blank or the text null) skips token
        // parsing; it is marked so the interceptor skips authorization.
        if (isIgnore && isEmpty(StringUtils.trim(token)) && isEmpty(StringUtils.trim(feignToken))) {
            setIgnoreAttribute(request);
            chain.doFilter(request, response);
            return;
        }
        // An ignored request that carries a token has it parsed below, and still skips authorization.
        if (isIgnore) {
            setIgnoreAttribute(request);
        }

        // 请求Token与Feign Token均缺失
        if (isEmpty(token) && isEmpty(feignToken)) {
            throw new ServiceException(AuthErrCodeEnum.TOKEN_REQUIRED);
        }

        // The Feign token is used only when the request token is missing; for example, a request
        // token of "null" and a Feign token of "abc" leads to "abc" being parsed.
        if (isEmpty(token)) {
            token = feignToken;
        }

        try {
            TokenInfo tokenInfo = TokenUtils.getTokeInfo(token, authConfig.getUserPubSecretKey());
            // 管理员用户无需鉴权
            if (isAdminUser(tokenInfo)) {
                // Marking happens only after a successful parse, so an admin still gets a saved
                // context but is exempt from authorization in the interceptor.
                setIgnoreAttribute(request);
            }
            // 后续处理
            postProcess(tokenInfo, token);
        } catch (ServiceException e) {
            // Any ServiceException from parsing, saving context or the authorization call is
            // reported as token expired and loses its own code; other exceptions become
            // TOKEN_ERROR carrying the original message.
            log.warn("Token过期", e);
            throw new ServiceException(AuthErrCodeEnum.TOKEN_EXPIRED, e);
        } catch (Exception e) {
            log.warn("认证处理异常", e);
            throw new ServiceException(CommonErrCodeEnum.TOKEN_ERROR.getCode(), e.getMessage(), e);
        }
        // Reached only after the token parsed and post-processing finished.
        chain.doFilter(request, response);
    }

    /**
     * Counts null, "" and the text "null" in any letter case as empty; for example, "NULL" gives
     * true, while " " gives false unless the caller trimmed it first.
     */
    private boolean isEmpty(String token) {
        return StringUtils.isEmpty(token) || "null".equalsIgnoreCase(token);
    }


    /**
     * 判断该用户是否是administrator
     */
    private boolean isAdminUser(TokenInfo tokenInfo) {

        // Returns false when no admin user is configured; otherwise the username must match
        // exactly, case included.
        String adminUser = authConfig.getAdminUser();
        return !StringUtils.isEmpty(adminUser) && adminUser.equals(tokenInfo.getUsername());
    }

    private void setIgnoreAttribute(HttpServletRequest request) {
        // The interceptor only tests this attribute for non-null, so the value true itself is
        // never read there.
        request.setAttribute(UmsConstant.AUTH_IGNORE_REMARK.getValue(), true);
    }


    /**
     * 后续处理：保存TokenInfo及用户授权信息
     *
     * @param tokenInfo
     * @param token     原始Token
     */
    private void postProcess(TokenInfo tokenInfo, String token) {

        // The token context is saved before the handler's postProcess runs, so the handler can
        // read it.
        saveAuthorization(tokenInfo, token);
        authenticationHandler.postProcess();
    }

    /**
     * 保存上下文，如果用户授权信息为空，则调用接口进行获取
     */
    private void saveAuthorization(TokenInfo tokenInfo, String token) {
        // 保存TokenInfo
        loginHandler.saveContext(tokenInfo, token);
        // 查询用户缓存数据：为空则调用接口获取 && 用户端认证
        if (CollectionUtils.isEmpty(authRepository.getUserAppMappings()) && "0".equals(tokenInfo.getType())) {
            // The remote authorize call happens only on this path, and its result is handed to the
            // login handler to store.
            UserAuthorizationDTO userAuth = authProvider.userAuthorize();
            loginHandler.saveUserAuthorization(userAuth);
        }
    }

    /**
     * Called by Spring because the class implements ApplicationContextAware.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

}
