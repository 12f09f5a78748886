package com.selsafen.ums.modules.auth.dto;

import java.io.Serializable;

/**
 * Stand-in for the ums auth API's SimpleRoleDTO: a role of the user.
 */
public class SimpleRoleDTO implements Serializable {

    private static final long serialVersionUID = 744302575743358107L;

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
