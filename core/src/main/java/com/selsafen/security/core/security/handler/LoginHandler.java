/*
 * Declares how a login result is stored: user rights, the whole login response, and the token
 * context.
 */
package com.selsafen.security.core.security.handler;

import com.selsafen.ums.common.token.TokenInfo;
import com.selsafen.ums.modules.auth.dto.LoginRespDTO;
import com.selsafen.ums.modules.auth.dto.UserAuthorizationDTO;

public interface LoginHandler {

    void saveUserAuthorization(UserAuthorizationDTO userAuth);

    void handleLoginResp(LoginRespDTO loginRespDTO);

    void saveContext(TokenInfo tokenInfo,String token);

}
