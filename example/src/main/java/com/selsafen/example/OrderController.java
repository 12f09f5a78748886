package com.selsafen.example;

import com.selsafen.security.core.annotation.IgnoreSecurity;
import com.selsafen.security.core.util.AuthUserInfoUtil;
import com.selsafen.security.sdk.api.AuthService;
import com.selsafen.ums.modules.auth.dto.LoginReqDTO;
import com.selsafen.ums.modules.auth.dto.LoginRespDTO;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * The example's endpoints. In the ums stand-in's data, business function 11 grants GET /orders,
 * GET /orders/{id} and GET /me and user demo holds it; function 12 grants DELETE /orders/{id} and
 * demo lacks it.
 */
@RestController
public class OrderController {

    /**
     * The library's service for login and for the caller's cached roles and app.
     */
    @Autowired
    private AuthService authService;

    /**
     * Function 11 grants this for demo. With ACL checks on, demo is still refused here while admin
     * and the subsystem token pass.
     */
    @GetMapping("/orders")
    public List<String> orders() {
        return Arrays.asList("1", "2");
    }

    @GetMapping("/orders/{id}")
    public String order(@PathVariable String id) {
        return "order " + id;
    }

    /**
     * Function 12 grants this and demo lacks it. Admin, and a call with the subsystem token, pass.
     */
    @DeleteMapping("/orders/{id}")
    public String deleteOrder(@PathVariable String id) {
        return "deleted " + id;
    }

    /**
     * Mapped to no business function: refused under STRICT, open under LENIENCY.
     */
    @GetMapping("/time")
    public long time() {
        return System.currentTimeMillis();
    }

    /**
     * Listed in ums.auth.ignores.
     */
    @GetMapping("/status")
    public String status() {
        // Answers without a token because the path is listed in ums.auth.ignores.
        return "up";
    }

    /**
     * Signs in through AuthService, beside the library's own POST /login.
     */
    @IgnoreSecurity
    @PostMapping("/signin")
    public LoginRespDTO signin(@RequestBody LoginReqDTO loginReqDTO) {
        // Answers the LoginRespDTO bare, with the token at the top level, while /login puts it
        // under "data".
        return authService.login(loginReqDTO);
    }

    /**
     * What the library knows of the caller: its token, its cached roles and its chosen app and store.
     */
    @GetMapping("/me")
    public Map<String, Object> me() {
        // LinkedHashMap keeps the keys in insertion order in the JSON answer.
        Map<String, Object> me = new LinkedHashMap<>();
        me.put("uid", AuthUserInfoUtil.getUserInfoId());
        me.put("username", AuthUserInfoUtil.getUserInfUserName());
        me.put("roles", authService.getUserRoleCodes());
        me.put("app", authService.getUserCurrentApp());
        me.put("store", AuthUserInfoUtil.getAuthUserInfo());
        // With GvtAppId 1, GvtStoreId 12 and GvtStoreType S, the tests expect "0000100012S".
        me.put("storeInfoId", AuthUserInfoUtil.getAuthStoreInfoID());
        return me;
    }
}
