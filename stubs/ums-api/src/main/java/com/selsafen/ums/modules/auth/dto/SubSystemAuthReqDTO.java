package com.selsafen.ums.modules.auth.dto;

import java.io.Serializable;

/**
 * Stand-in for the ums auth API's SubSystemAuthReqDTO: the subsystem login request.
 */
public class SubSystemAuthReqDTO implements Serializable {

    private static final long serialVersionUID = 7726364756775001526L;

    private String sid;
    private String secret;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
