/*
 * Turns an authentication failure into an error response through ResponseUtils. A ServiceException
 * sent back through a Feign DecodeException keeps its own code and message; every other failure
 * gets the generic AUTH_ERROR code.
 */
package com.selsafen.security.core.security.exception;

import com.selsafen.msf.api.exception.ServiceException;
import com.selsafen.security.core.util.ResponseUtils;
import com.selsafen.ums.common.errcode.AuthErrCodeEnum;

import feign.codec.DecodeException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.stereotype.Component;

@Component
public class UmsAuthenticationFailureHandler implements AuthenticationFailureHandler {
    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response,
        AuthenticationException ae) throws IOException, ServletException {
        if (ae != null && ae.getCause() != null) {
            Throwable ex = ae.getCause();
            ServiceException se = null;
            // Only the exact chain of AuthenticationException caused by a DecodeException caused
            // by a ServiceException is unwrapped; no deeper nesting is searched.
            if (ex instanceof DecodeException && ex.getCause() instanceof ServiceException) {
                se = (ServiceException) ex.getCause();
            }
            if (se != null) {
                ResponseUtils.sendError(response, se.getCode(), se.getMessage());
                return;
            }
        }
        // Also reached when the exception or its cause is null.
        ResponseUtils.sendError(response, AuthErrCodeEnum.AUTH_ERROR, "权限不足");
    }

}
