/*
 * Renews the user's token during a filtered request once enough time has passed since its last
 * refresh. It skips requests with no decoded token in the context, URIs starting with "/auth", and
 * subsystem tokens. Otherwise it compares the token's last refresh time, in epoch seconds, with
 * ums.auth.refreshRate. A renewal asks the AuthProvider for a new token, resets the context
 * through LoginHandler, saves the returned rights and sends the new token in a response header. An
 * exception thrown on the way is logged and does not propagate to the request.
 */
package com.selsafen.security.core.security.handler.impl;

import com.selsafen.security.core.security.handler.LoginHandler;
import com.selsafen.security.core.security.handler.TokenRefreshHandler;
import com.selsafen.security.core.spi.AuthProvider;
import com.selsafen.ums.common.constant.TokenInfoTypeEnum;
import com.selsafen.ums.common.constant.UmsCommonEnum;
import com.selsafen.ums.common.token.TokenInfo;
import com.selsafen.ums.common.token.context.TokenContextHolder;
import com.selsafen.ums.modules.auth.dto.LoginRespDTO;
import com.selsafen.ums.modules.auth.dto.UserAuthorizationDTO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.web.FilterInvocation;
import org.springframework.stereotype.Component;

@Component
public class TokenRefreshHandlerImpl implements TokenRefreshHandler {

    private static Log logger = LogFactory.getLog(TokenRefreshHandlerImpl.class);

    @Autowired
    private AuthProvider authProvider;

    @Autowired
    private LoginHandler loginHandler;

    /**
     * Interval in seconds; the default 3600 is one hour.
     */
    @Value("${ums.auth.refreshRate:3600}")
    private Integer refreshRate;

    @Override
    public void refreshToken(FilterInvocation fi){
        try {
            TokenInfo token = TokenContextHolder.getContext().getTokenInfo();
            String uri = fi.getRequest().getRequestURI();

            //无令牌或认证接口则不刷新
            if (token==null || uri.startsWith("/auth")){
                return ;
            }

            //如果是子系统令牌，则token不需要刷新
            if (TokenInfoTypeEnum.SUBSYSTEM.getCode().equals(token.getType())){
                return;
            }

            if(isNeedRefresh(token)){
                String newToken = refreshAccessToken();
                //通知前台响应新令牌
                fi.getResponse().setHeader("Access-Control-Expose-Headers", UmsCommonEnum.TOKEN_HEADER.getValue());
                fi.getResponse().setHeader(UmsCommonEnum.TOKEN_HEADER.getValue(), newToken);
            }
        }catch(Exception e){
            logger.error("刷新token异常",e);
        }

    }

    /**
     * true表示刷新令牌
     */
    private boolean isNeedRefresh(TokenInfo token) {
        if(token.getLastRefreshTime()!=null){
            // Now is 10000 s and the last refresh was 6000 s, so 4000 > 3600 and the token is
            // refreshed. A gap of exactly 3600 does not refresh. A null last refresh time never
            // refreshes.
            return ((System.currentTimeMillis()/1000L) - token.getLastRefreshTime()) > refreshRate;
        }
        return false;
    }

    private String refreshAccessToken() {

        LoginRespDTO refreshTokenResp = authProvider.refreshUserToken();
        String newToken = refreshTokenResp.getToken();

        TokenInfo tokenInfo = TokenContextHolder.getContext().getTokenInfo();
        String tokenStr = TokenContextHolder.getContext().getToken();

        //重新设置令牌上下文
        loginHandler.saveContext(tokenInfo,tokenStr);

        UserAuthorizationDTO userAuth = new UserAuthorizationDTO();
        // Only properties that match the response by name and type are copied into the rights to
        // save.
        BeanUtils.copyProperties(refreshTokenResp,userAuth);

        //重新刷新用户权限
        loginHandler.saveUserAuthorization(userAuth);

        return newToken;
    }


}
