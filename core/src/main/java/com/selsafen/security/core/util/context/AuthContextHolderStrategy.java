/*
 * Contract for keeping the current AuthContext: read it, replace it, clear it, or build an empty
 * one.
 */
package com.selsafen.security.core.util.context;

/**
 * 认证上下文持有者策略
 * @ClassName: AuthContextHolderStrategy
 */
public interface AuthContextHolderStrategy {

    void clearContext();

    AuthContext getContext();

    void setContext(AuthContext context);

    AuthContext createEmptyContext();
}
