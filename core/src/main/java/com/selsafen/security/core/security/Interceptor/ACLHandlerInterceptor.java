/*
 * Enforces per-user access control lists on Spring MVC requests, running only when both the auth
 * and ACL switches in AuthConfig are on. A request passes early if its URL is on the ACL ignore
 * list, or if the controller method or bean class it resolves to carries IgnoreSecurity. Otherwise
 * the caller's token is parsed, and subsystem tokens and the configured admin user are let
 * through. Any other caller must match at least one entry of the ACL that AuthFacade returns for
 * its uid, or a ServiceException is thrown.
 */
package com.selsafen.security.core.security.Interceptor;

import com.selsafen.msf.api.exception.ServiceException;
import com.selsafen.security.core.annotation.IgnoreSecurity;
import com.selsafen.security.core.config.AuthConfig;
import com.selsafen.security.core.security.access.IgnoreUrlHandler;
import com.selsafen.security.core.util.TokenUtils;
import com.selsafen.security.core.util.context.SpringControllerUtils;
import com.selsafen.ums.common.constant.TokenInfoTypeEnum;
import com.selsafen.ums.common.token.TokenInfo;
import com.selsafen.ums.modules.auth.facade.AuthFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.util.StringUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.HandlerMapping;

public class ACLHandlerInterceptor implements HandlerInterceptor {

    @Autowired
    private IgnoreUrlHandler ignoreUrlHandler;
    @Autowired
    private AuthConfig authConfig;
    @Autowired
    private AuthFacade authFacade;
    @Autowired
    private ApplicationContext applicationContext;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // When either switch is off, the whole check is skipped and the request always proceeds.
        if (authConfig.getEnabled() && authConfig.getAclEnabled()) {
            if (ignoreUrlHandler.isAclIgnore(request)) {
                return true;
            }
            // Handler mappings are rebuilt from the application context on every call so that the
            // request's target handler can be found here, before dispatch.
            List<HandlerMapping> handlerMappings = SpringControllerUtils.initHandlerMappings(applicationContext);
            try {
                HandlerExecutionChain executionChain = SpringControllerUtils.getHandler(handlerMappings, request);
                if (executionChain != null) {
                    Object objHandler = executionChain.getHandler();
                    if (objHandler instanceof HandlerMethod) {
                        HandlerMethod handlerMethod = (HandlerMethod) objHandler;
                        // A method-level IgnoreSecurity is checked before the class-level one;
                        // either one exempts the request.
                        if (handlerMethod.hasMethodAnnotation(IgnoreSecurity.class)) {
                            return true;
                        }

                        IgnoreSecurity annotation = handlerMethod.getBean().getClass()
                                .getAnnotation(IgnoreSecurity.class);
                        if (annotation != null) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while resolving the handler does not exempt the request: it is printed
                // and the token-based check below still runs.
                e.printStackTrace();
            }

            String token = TokenUtils.getRequestAuthorization(request);
            // A non-empty Feign authorization value takes precedence over the normal request
            // authorization.
            String feignToken = TokenUtils.getFeignAuthorization(request);
            if (!StringUtils.isEmpty(feignToken)) {
                token = feignToken;
            }
            TokenInfo tokenInfo = TokenUtils.parseToken(token, authConfig.getUserPubSecretKey());

            //类型为1的令牌或管理员用户直接允许通过
            if (TokenInfoTypeEnum.SUBSYSTEM.getCode().equals(tokenInfo.getType()) || isAdminUser(tokenInfo)) {
                return true;
            }
            //否则，按照用户的ACL校验
            Map<String, List<RequestMatcher>> matchers = getUserAclMap(tokenInfo);
            // The map keys only group the matchers; the first match in any group grants access.
            Iterator<String> iterator = matchers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                List<RequestMatcher> aclMatchers = matchers.get(key);
                for (RequestMatcher requestMatcher : aclMatchers) {
                    if (requestMatcher.matches(request)) {
                        return true;
                    }
                }
            }
            // Example message: a POST to /orders gives "you didn't have access to call post
            // /orders at " followed by the configured client system id.
            StringBuilder aclErrorMsgStringBuilder = new StringBuilder();
            aclErrorMsgStringBuilder.append("you didn't have access to call ")
                    .append(request.getMethod()
                            .toLowerCase() + " ")
                    .append(request.getRequestURI())
                    .append(" at ").append(authConfig.getClientSystemId());
            throw new ServiceException("110108", aclErrorMsgStringBuilder.toString());
        }
        return true;
    }

    private Map<String, List<RequestMatcher>> getUserAclMap(TokenInfo tokenInfo) {
        Map<String, List<String>> userAcl = authFacade.getUserAcl(tokenInfo.getUid());
        Map<String, List<RequestMatcher>> matchers = new HashMap<>();
        Iterator<String> iterator = userAcl.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            List<RequestMatcher> matcherList = new ArrayList<RequestMatcher>();
            for (String url : userAcl.get(key)) {
                String[] strings = url.split(" ");
                matcherList.add(new AntPathRequestMatcher(replacePath(strings[1]), strings[0].toUpperCase()));
            }
            matchers.put(key, matcherList);
        }
        return matchers;
    }

    private String replacePath(String path) {
        StringBuilder builder = new StringBuilder(path);
        int index = builder.indexOf("/{");
        int end = builder.indexOf("}");
        while (index > -1 && end > -1) {
            builder.replace(index + 1, end + 1, "*");
            index = builder.indexOf("/{");
            end = builder.indexOf("}");
        }
        return builder.toString();
    }

    private boolean isAdminUser(TokenInfo tokenInfo) {
        String adminUser = authConfig.getAdminUser();
        // An empty configured admin name matches nobody, so admin bypass is off unless a name is
        // set.
        if (!StringUtils.isEmpty(adminUser) && adminUser.equals(tokenInfo.getUsername())) {
            return true;
        }
        return false;
    }
}
