/*
 * Authenticates a login by sending the LoginReqDTO carried as the authentication principal to
 * AuthProvider.login, then passing the response to LoginHandler. The token from that response
 * becomes both the principal of the returned authentication and the token inside a UserLoginResp
 * set as its details.
 */
package com.selsafen.security.core.security;

import com.selsafen.security.core.entity.UserLoginResp;
import com.selsafen.security.core.security.handler.LoginHandler;
import com.selsafen.security.core.spi.AuthProvider;
import com.selsafen.ums.modules.auth.dto.LoginReqDTO;
import com.selsafen.ums.modules.auth.dto.LoginRespDTO;

import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Component;

@Component
public class UmsAuthenticationProvider implements AuthenticationProvider {

    @Autowired
    private AuthProvider authProvider;
    @Autowired
    private LoginHandler loginHandler;

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        // The principal must be a LoginReqDTO; any other principal type fails this cast with a
        // ClassCastException.
        LoginReqDTO loginReqDTO = (LoginReqDTO)authentication.getPrincipal();
        LoginRespDTO loginRespDTO = authProvider.login(loginReqDTO);
        loginHandler.handleLoginResp(loginRespDTO);
        // The token becomes the principal, with no credentials and an empty authority list.
        UsernamePasswordAuthenticationToken authToken = new UsernamePasswordAuthenticationToken(loginRespDTO.getToken(), null, new ArrayList<>());
        UserLoginResp userLoginResp = new UserLoginResp();
        userLoginResp.setToken(loginRespDTO.getToken());
        authToken.setDetails(userLoginResp);
        return authToken;
    }


    @Override
    public boolean supports(Class<?> authentication) {
        // Claims UsernamePasswordAuthenticationToken and its subclasses.
        return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
    }
}
