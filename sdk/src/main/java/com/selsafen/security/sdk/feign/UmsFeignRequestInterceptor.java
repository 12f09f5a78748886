/*
 * Adds a user token and a subsystem access token as headers to Feign requests. A scheduled task
 * fetches the access token from ums with the configured client id and secret. The token is held in
 * a static reference shared by all requests.
 */
package com.selsafen.security.sdk.feign;

import com.selsafen.security.core.config.AuthConfig;
import com.selsafen.ums.common.constant.UmsCommonEnum;
import com.selsafen.ums.common.token.context.TokenContextHolder;
import com.selsafen.ums.modules.auth.dto.SubSystemAuthReqDTO;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.concurrent.atomic.AtomicReference;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * 请求拦截
 */
public class UmsFeignRequestInterceptor implements RequestInterceptor {

    /**
     * Lazy injects a proxy resolved on first use, so this interceptor can exist before the Feign
     * client it serves.
     */
    @Lazy
    @Autowired
    private AuthRemoteService authRemoteService;
    @Autowired
    private AuthConfig authConfig;

    private static final AtomicReference<String> accessToken = new AtomicReference<>();

    @Override
    public void apply(RequestTemplate requestTemplate) {
        // Headers already on the template are kept; the user token is added only when the context
        // holds one.
        if (!requestTemplate.headers().containsKey(UmsCommonEnum.TOKEN_HEADER.getValue())) {
            String token = TokenContextHolder.getContext().getToken();
            if (token != null) {
                requestTemplate.header(UmsCommonEnum.TOKEN_HEADER.getValue(), token);
            }
        }
        if (!requestTemplate.headers().containsKey(UmsCommonEnum.FEIGN_TOKEN_HEAD.getValue())) {
            requestTemplate.header(UmsCommonEnum.FEIGN_TOKEN_HEAD.getValue(), accessToken.get());
        }
    }

    /**
     * Runs again 1800000 ms, that is 30 minutes, after each previous run ends.
     */
    @Scheduled(fixedDelay = 1800000)
    public void requestAuthorization() {
        accessToken.set(getAccessToken());
    }

    private String getAccessToken() {
        SubSystemAuthReqDTO req = new SubSystemAuthReqDTO();
        req.setSid(authConfig.getClientSystemId());
        req.setSecret(authConfig.getClientSystemSecret());
        return authRemoteService.subsystemAuthorize(req);
    }
}
