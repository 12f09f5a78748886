/*
 * Decodes user tokens with a public key, places the raw token and its decoded info into the
 * thread's token context, and extracts tokens from requests. getAuthentication also builds a
 * Spring Security authentication whose principal is the token string and whose details are a copy
 * of the login response without its apps. getTokeInfo decodes and fills the context without
 * building an authentication, and parseToken only decodes.
 */
package com.selsafen.security.core.util;

import com.selsafen.msf.api.exception.ServiceException;
import com.selsafen.ums.common.constant.UmsCommonEnum;
import com.selsafen.ums.common.errcode.AuthErrCodeEnum;
import com.selsafen.ums.common.token.TokenHelper;
import com.selsafen.ums.common.token.TokenInfo;
import com.selsafen.ums.common.token.context.TokenContextHolder;
import com.selsafen.ums.modules.auth.dto.LoginRespDTO;

import io.jsonwebtoken.ExpiredJwtException;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.util.StringUtils;

public abstract class TokenUtils {

    public static UsernamePasswordAuthenticationToken getAuthentication(LoginRespDTO loginRespDTO, String userPubSecretKey)throws ExpiredJwtException,ServiceException {
        TokenInfo tokenInfo;
        String strToken = loginRespDTO.getToken();

        try {
            tokenInfo = TokenHelper.resolveUserToken(loginRespDTO.getToken(), userPubSecretKey);
        }catch(ExpiredJwtException ej){
            throw ej;
        }catch(Exception e){
            throw new ServiceException(AuthErrCodeEnum.TOKEN_ERROR,e);
        }
        // The context is written only after decoding succeeds.
        TokenContextHolder.getContext().setToken(strToken);
        TokenContextHolder.getContext().setTokenInfo(tokenInfo);

        UsernamePasswordAuthenticationToken authToken = new UsernamePasswordAuthenticationToken(strToken,null, new ArrayList<>());
        LoginRespDTO loginRespClone = new LoginRespDTO();
        // The "apps" property is excluded, so the details carry every other copied response field
        // but no app list.
        BeanUtils.copyProperties(loginRespDTO,loginRespClone,"apps");
        authToken.setDetails(loginRespClone);

        return authToken;
    }

    /**
     * 根据请求令牌获取登录认证信息
     */
    public static TokenInfo getTokeInfo(String strToken,String userPubSecretKey)throws ServiceException{
        TokenInfo tokenInfo = parseToken(strToken,userPubSecretKey);

        TokenContextHolder.getContext().setToken(strToken);
        TokenContextHolder.getContext().setTokenInfo(tokenInfo);

        return tokenInfo;
    }

    /**
     * 根据请求令牌获取登录认证信息
     */
    public static TokenInfo parseToken(String strToken,String userPubSecretKey)throws ServiceException{

        return TokenHelper.resolveUserToken(strToken, userPubSecretKey);
    }

    /**
     * 获取request中的token
     */
    public static String getRequestAuthorization(HttpServletRequest request){
        String token = request.getHeader(UmsCommonEnum.TOKEN_HEADER.getValue());
        // An empty header or the text "null", in any case, counts as absent. The lookup then uses
        // a request parameter named by the lower-cased header name, which may also be null.
        if(StringUtils.isEmpty(token)||"null".equalsIgnoreCase(token)){
            token = request.getParameter(UmsCommonEnum.TOKEN_HEADER.getValue().toLowerCase());
        }
        return token;
    }

    /**
     * 获取feign架包的令牌头
     */
    public static String getFeignAuthorization(HttpServletRequest request){
        // No parameter fallback here, so the result is null when the header is absent.
        String token = request.getHeader(UmsCommonEnum.FEIGN_TOKEN_HEAD.getValue());
        return token;
    }

}
