package com.selsafen.ums.modules.auth.dto;

import java.io.Serializable;

/**
 * Stand-in for the ums auth API's LoginReqDTO: the login request.
 */
public class LoginReqDTO implements Serializable {

    private static final long serialVersionUID = 8842514861359412280L;

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
