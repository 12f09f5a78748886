/*
 * Login filter that reads the whole request body as a JSON LoginReqDTO and passes it to the
 * authentication manager inside an unauthenticated token. On success it writes a success
 * ResponseModel whose data is the result's details.
 */
package com.selsafen.security.core.security.filter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selsafen.msf.api.constant.CommonErrorCodeEnum;
import com.selsafen.msf.api.model.ResponseModel;
import com.selsafen.security.core.util.ResponseUtils;
import com.selsafen.ums.modules.auth.dto.LoginReqDTO;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

public class UmsLoginFilter extends UsernamePasswordAuthenticationFilter {

    @Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response)
            throws AuthenticationException {

        try {
            // A new ObjectMapper reads the raw body stream, so the body is consumed here and
            // cannot be read again downstream.
            LoginReqDTO loginReqDTO = new ObjectMapper().readValue(request.getInputStream(), LoginReqDTO.class);
            // The whole DTO is the principal and the credentials are null, so the password travels
            // inside the DTO.
            UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(loginReqDTO, null,
                    new ArrayList<>());
            return getAuthenticationManager().authenticate(token);
        } catch (Throwable e) {
            // Every Throwable, including JSON parse errors and failures from the manager, is
            // wrapped as one AuthenticationServiceException with the original kept as its cause.
            throw new AuthenticationServiceException("登录失败", e);
        }
    }

    @Override
    protected void successfulAuthentication(HttpServletRequest request, HttpServletResponse response,
            FilterChain chain, Authentication authResult) throws IOException, ServletException {

        // This override replaces the parent's success handling, so no success handler runs and the
        // chain is not continued; the response is written here.
        ResponseModel<Object> model = new ResponseModel<>(true);
        model.setCode(CommonErrorCodeEnum.SUCCESS.getCode());
        model.setMessage(CommonErrorCodeEnum.SUCCESS.getValue());
        model.setData(authResult.getDetails());
        ResponseUtils.send(response, model);
    }

}
