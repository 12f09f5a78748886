/*
 * Static access point for the current AuthContext, delegating each call to a strategy chosen once
 * at class load.
 */
package com.selsafen.security.core.util.context;

/**
 * 认证上下文持有者
 * @ClassName: AuthContextHolder
 */
public final class AuthContextHolder {

    private static AuthContextHolderStrategy strategy;

    static {
        strategy = new ThreadLocalAuthContextHolderStrategy();
    }

    public static AuthContext getContext() {
        return strategy.getContext();
    }
}
