/*
 * Exposes a GET endpoint that reads the caller's token from the request header and stores it in
 * TokenContextHolder. It then fetches the user's related data from ums through AuthRemoteService,
 * and UmsFeignRequestInterceptor reads the token back from that holder for the outgoing call.
 */
package com.selsafen.security.sdk.api;

import com.selsafen.msf.api.exception.ServiceException;
import com.selsafen.security.sdk.feign.AuthRemoteService;
import com.selsafen.ums.common.constant.UmsCommonEnum;
import com.selsafen.ums.common.errcode.AuthErrCodeEnum;
import com.selsafen.ums.common.token.context.TokenContextHolder;
import com.selsafen.ums.modules.auth.dto.UserRelateDataDTO;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@RequestMapping("ums/auth")
@RestController
public class AuthController {

    @Autowired
    private AuthRemoteService authRemoteService;

    /**
     * 获取用户关联信息
     */
    @RequestMapping(value = "getUserRelateData", method = RequestMethod.GET)
    public UserRelateDataDTO getUserRelateData() throws ServiceException {
        // Needs a request bound to the current thread; outside one, getRequestAttributes returns
        // null and this line fails.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String token = request.getHeader(UmsCommonEnum.TOKEN_HEADER.getValue());
        if (StringUtils.isEmpty(token)) {
            throw new ServiceException(AuthErrCodeEnum.TOKEN_REQUIRED);
        }
        // Must come before the remote call, because the interceptor copies the token from this
        // context onto the Feign request.
        TokenContextHolder.getContext().setToken(token);
        return authRemoteService.getUserRelateData();
    }
}
