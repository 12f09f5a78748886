package com.selsafen.ums.common.token;

import java.io.Serializable;

/**
 * Stand-in for the ums library's TokenInfo: what a token says of its holder. lastRefreshTime is in
 * epoch seconds.
 */
public class TokenInfo implements Serializable {

    private static final long serialVersionUID = 4395018311526381410L;

    private String uid;
    private String username;
    private String type;
    private Long lastRefreshTime;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(Long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }
}
