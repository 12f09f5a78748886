package com.selsafen.ums.common.token.context;

import com.selsafen.ums.common.token.TokenInfo;

/**
 * Stand-in for the ums library's token context: the raw token of the current thread and what it
 * says.
 */
public class TokenContext {

    private String token;
    private TokenInfo tokenInfo;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(TokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }
}
