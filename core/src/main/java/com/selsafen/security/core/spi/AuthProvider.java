/*
 * Service interface the security core calls for login, token refresh, user authorization and
 * subsystem permissions. Implementations are injected as Spring beans, as TokenRefreshHandlerImpl
 * does, and each method may throw ServiceException.
 */
package com.selsafen.security.core.spi;

import com.selsafen.msf.api.exception.ServiceException;
import com.selsafen.ums.modules.auth.dto.LoginReqDTO;
import com.selsafen.ums.modules.auth.dto.LoginRespDTO;
import com.selsafen.ums.modules.auth.dto.SubSystemPermissionDTO;
import com.selsafen.ums.modules.auth.dto.UserAuthorizationDTO;

public interface AuthProvider
{
    /**
     * 用户登录
     */
    LoginRespDTO login(LoginReqDTO reqDto)throws ServiceException;

    /**
     * 刷新用户令牌
     */
    LoginRespDTO refreshUserToken()throws ServiceException;

    /**
     * 获取用户授权信息
     */
    UserAuthorizationDTO userAuthorize()throws ServiceException;

    /**
     * 获取子系统权限
     */
    SubSystemPermissionDTO getSubSystemPermissions(String subSystemCode) throws ServiceException;
}
