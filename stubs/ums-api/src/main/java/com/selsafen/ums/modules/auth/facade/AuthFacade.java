package com.selsafen.ums.modules.auth.facade;

import com.selsafen.ums.modules.auth.dto.LoginReqDTO;
import com.selsafen.ums.modules.auth.dto.LoginRespDTO;
import com.selsafen.ums.modules.auth.dto.SubSystemAuthReqDTO;
import com.selsafen.ums.modules.auth.dto.SubSystemPermissionDTO;
import com.selsafen.ums.modules.auth.dto.UserAuthorizationDTO;
import com.selsafen.ums.modules.auth.dto.UserRelateDataDTO;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Stand-in for the ums auth API's AuthFacade: the calls that ums serves under /auth/. The mappings
 * serve both the Feign client and the server. Calls about a user read the user token from the
 * Authorization header.
 */
public interface AuthFacade {

    @PostMapping("/auth/login")
    LoginRespDTO login(@RequestBody LoginReqDTO loginReqDTO);

    @PostMapping("/auth/refreshUserToken")
    LoginRespDTO refreshUserToken();

    @GetMapping("/auth/userAuthorize")
    UserAuthorizationDTO userAuthorize();

    @GetMapping("/auth/getSubSystemPermissions")
    SubSystemPermissionDTO getSubSystemPermissions(@RequestParam("sid") String sid);

    /**
     * @return the subsystem token
     */
    @PostMapping("/auth/subsystemAuthorize")
    String subsystemAuthorize(@RequestBody SubSystemAuthReqDTO subSystemAuthReqDTO);

    /**
     * @return per subsystem id, the user's entries "METHOD /path"
     */
    @GetMapping("/auth/getUserAcl")
    Map<String, List<String>> getUserAcl(@RequestParam("uid") String uid);

    @GetMapping("/auth/getUserRelateData")
    UserRelateDataDTO getUserRelateData();
}
