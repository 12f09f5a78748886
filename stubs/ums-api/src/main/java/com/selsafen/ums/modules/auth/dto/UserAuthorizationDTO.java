package com.selsafen.ums.modules.auth.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the ums auth API's UserAuthorizationDTO: what a user holds: apps with their business functions, and roles.
 */
public class UserAuthorizationDTO implements Serializable {

    private static final long serialVersionUID = 7674918311415852851L;

    private List<SimpleAppDTO> apps;
    private List<SimpleRoleDTO> roles;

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
