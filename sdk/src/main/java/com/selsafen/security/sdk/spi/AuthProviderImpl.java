/*
 * Implements the core AuthProvider SPI by passing each call unchanged to the ums service through
 * AuthRemoteService. Login, token refresh, user authorization and subsystem permission lookups all
 * run remotely.
 */
package com.selsafen.security.sdk.spi;

import com.selsafen.msf.api.exception.ServiceException;
import com.selsafen.security.core.spi.AuthProvider;
import com.selsafen.security.sdk.feign.AuthRemoteService;
import com.selsafen.ums.modules.auth.dto.LoginReqDTO;
import com.selsafen.ums.modules.auth.dto.LoginRespDTO;
import com.selsafen.ums.modules.auth.dto.SubSystemPermissionDTO;
import com.selsafen.ums.modules.auth.dto.UserAuthorizationDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AuthProviderImpl implements AuthProvider {

    @Autowired
    private AuthRemoteService authRemoteService;

    @Override
    public LoginRespDTO login(LoginReqDTO loginReqDTO) throws ServiceException {
        // Unlike AuthServiceImpl.login, the response is returned without going through
        // LoginHandler.
        return authRemoteService.login(loginReqDTO);
    }

    @Override
    public LoginRespDTO refreshUserToken() throws ServiceException {
        return authRemoteService.refreshUserToken();
    }

    @Override
    public UserAuthorizationDTO userAuthorize() throws ServiceException {
        return authRemoteService.userAuthorize();
    }

    @Override
    public SubSystemPermissionDTO getSubSystemPermissions(String sid) throws ServiceException {
        // The sid is passed on as given, with no check for null or empty.
        return authRemoteService.getSubSystemPermissions(sid);
    }
}
