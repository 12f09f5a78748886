package com.selsafen.ums.common.token.context;

/**
 * Stand-in for the ums library's TokenContextHolder: one token context per thread.
 */
public final class TokenContextHolder {

    private static final ThreadLocal<TokenContext> CONTEXT = ThreadLocal.withInitial(TokenContext::new);

    private TokenContextHolder() {
    }

    public static TokenContext getContext() {
        return CONTEXT.get();
    }

    public static void clean() {
        CONTEXT.remove();
    }
}
