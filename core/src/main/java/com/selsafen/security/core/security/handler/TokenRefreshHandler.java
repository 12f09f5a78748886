/*
 * Declares a hook that may renew the caller's token during a filtered request.
 */
package com.selsafen.security.core.security.handler;

import org.springframework.security.web.FilterInvocation;

public interface TokenRefreshHandler{

	void refreshToken(FilterInvocation fi);
	
}
