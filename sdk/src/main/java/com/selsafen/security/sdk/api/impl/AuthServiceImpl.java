/*
 * Implements AuthService from two sources: login goes to the ums service over Feign, while role
 * codes and the current app are read from the local AuthRepository.
 */
package com.selsafen.security.sdk.api.impl;

import com.selsafen.msf.api.exception.ServiceException;
import com.selsafen.security.core.entity.UserAuthorizedApp;
import com.selsafen.security.core.repository.AuthRepository;
import com.selsafen.security.core.security.handler.LoginHandler;
import com.selsafen.security.sdk.api.AuthService;
import com.selsafen.security.sdk.feign.AuthRemoteService;
import com.selsafen.ums.modules.auth.dto.LoginReqDTO;
import com.selsafen.ums.modules.auth.dto.LoginRespDTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuthServiceImpl implements AuthService {

    @Autowired
    private AuthRepository authRepository;
    @Autowired
    private AuthRemoteService authRemoteService;
    @Autowired
    private LoginHandler loginHandler;

    @Override
    public LoginRespDTO login(LoginReqDTO loginReqDTO) throws ServiceException {
        // The remote login result goes to LoginHandler before it is returned; if the remote call
        // throws, the handler never runs and the exception reaches the caller.
        LoginRespDTO loginRespDTO = authRemoteService.login(loginReqDTO);
        loginHandler.handleLoginResp(loginRespDTO);
        return loginRespDTO;
    }

    @Override
    public List<String> getUserRoleCodes() throws ServiceException {
        // Answered locally, with no remote call.
        return authRepository.getUserRoleCodes();
    }

    @Override
    public UserAuthorizedApp getUserCurrentApp() throws ServiceException {
        return authRepository.getUserCurrentApp();
    }
}
