package com.selsafen.ums.modules.auth.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the ums auth API's LoginRespDTO: the login or refresh answer: the token and what the user holds.
 */
public class LoginRespDTO implements Serializable {

    private static final long serialVersionUID = 6103810849197860622L;

    private String token;
    private List<SimpleAppDTO> apps;
    private List<SimpleRoleDTO> roles;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<SimpleAppDTO> getApps() {
        return apps;
    }

    public void setApps(List<SimpleAppDTO> apps) {
        this.apps = apps;
    }

    public List<SimpleRoleDTO> getRoles() {
        return roles;
    }

    public void setRoles(List<SimpleRoleDTO> roles) {
        this.roles = roles;
    }
}
