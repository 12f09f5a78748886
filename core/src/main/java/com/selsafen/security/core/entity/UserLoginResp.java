/*
 * Serializable carrier of the token returned after a successful login; the token is written and
 * read only through its bean accessors.
 */
package com.selsafen.security.core.entity;

import java.io.Serializable;

/**
 *  用户登录应答：登录成功后返回的令牌
 */
public class UserLoginResp implements Serializable {

    private static final long serialVersionUID = -1254335427431290541L;

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
