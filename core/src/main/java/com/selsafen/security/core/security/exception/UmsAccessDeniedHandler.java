/*
 * Answers any access-denied failure with an error response written through ResponseUtils, carrying
 * AUTH_ERROR and the message 权限不足 (insufficient permission). The exception is not inspected, so
 * every denial gets the same answer whatever its cause.
 */
package com.selsafen.security.core.security.exception;

import com.selsafen.security.core.util.ResponseUtils;
import com.selsafen.ums.common.errcode.AuthErrCodeEnum;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.stereotype.Component;

/**
 * Answers a denied request with the same AUTH_ERROR code and message as UnauthorizedEntryPoint.
 */
@Component
public class UmsAccessDeniedHandler implements AccessDeniedHandler {
    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response,
        AccessDeniedException accessDeniedException) throws IOException, ServletException {
        ResponseUtils.sendError(response, AuthErrCodeEnum.AUTH_ERROR, "权限不足");
    }
}
