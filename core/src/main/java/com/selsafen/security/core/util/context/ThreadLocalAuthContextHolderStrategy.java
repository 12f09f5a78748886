/*
 * Keeps one AuthContext per thread in a single static ThreadLocal shared by every instance, so
 * each request thread sees only its own app choice.
 */
package com.selsafen.security.core.util.context;

/**
 * 基于ThreadLocal的认证上下文持有者策略
 * @ClassName: ThreadLocalAuthContextHolderStrategy
 */
final class ThreadLocalAuthContextHolderStrategy implements AuthContextHolderStrategy {

    private static final ThreadLocal<AuthContext> contextHolder = new ThreadLocal<>();

    @Override
    public void clearContext() {
        // remove drops the thread's entry entirely, so the next getContext on this thread starts
        // again from a fresh empty context.
        contextHolder.remove();
    }

    /**
     * Creates and keeps an empty context the first time a thread asks.
     */
    @Override
    public AuthContext getContext() {
        AuthContext context = contextHolder.get();
        if (context == null) {
            context = createEmptyContext();
            contextHolder.set(context);
        }
        return context;
    }

    @Override
    public void setContext(AuthContext context) {
        contextHolder.set(context);
    }

    @Override
    public AuthContext createEmptyContext() {
        return new AuthContextImpl();
    }
}
