/*
 * Declares the authentication operations the SDK offers: logging in, and reading the current
 * user's role codes and current app.
 */
package com.selsafen.security.sdk.api;

import com.selsafen.msf.api.exception.ServiceException;
import com.selsafen.security.core.entity.UserAuthorizedApp;
import com.selsafen.ums.modules.auth.dto.LoginReqDTO;
import com.selsafen.ums.modules.auth.dto.LoginRespDTO;

import java.util.List;

public interface AuthService {

    /**
     * 认证登录
     */
    LoginRespDTO login(LoginReqDTO loginReqDTO) throws ServiceException;

    /**
     * 获取用户角色编码列表
     */
    List<String> getUserRoleCodes() throws ServiceException;

    /**
     * 获取用户当前应用信息
     */
    UserAuthorizedApp getUserCurrentApp() throws ServiceException;
}
