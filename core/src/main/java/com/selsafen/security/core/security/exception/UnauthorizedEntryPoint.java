/*
 * Answers every unauthenticated request with the AUTH_ERROR code and a fixed message, whatever the
 * exception.
 */
package com.selsafen.security.core.security.exception;

import com.selsafen.security.core.util.ResponseUtils;
import com.selsafen.ums.common.errcode.AuthErrCodeEnum;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.stereotype.Component;

@Component
public class UnauthorizedEntryPoint implements AuthenticationEntryPoint {
    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response,
        AuthenticationException authException) throws IOException, ServletException {
        ResponseUtils.sendError(response, AuthErrCodeEnum.AUTH_ERROR, "权限不足");
    }
}
