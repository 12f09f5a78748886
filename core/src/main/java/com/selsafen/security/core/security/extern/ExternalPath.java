/*
 * Contract that yields an array of request path strings.
 */
package com.selsafen.security.core.security.extern;

public interface ExternalPath {

    /**
     * 不需要进行续约（或刷新Token）的请求路径
     * @return
     */
    String[] extern();
}
