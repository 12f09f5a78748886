package com.selsafen.ums.modules.auth.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the ums auth API's UserRelateDataDTO: a user's own data.
 */
public class UserRelateDataDTO implements Serializable {

    private static final long serialVersionUID = 2159016035965341789L;

    private String uid;
    private String username;
    private List<SimpleRoleDTO> roles;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public List<SimpleRoleDTO> getRoles() {
        return roles;
    }

    public void setRoles(List<SimpleRoleDTO> roles) {
        this.roles = roles;
    }
}
