/*
 * Declares the two hooks run around authentication: one before, one after.
 */
package com.selsafen.security.core.security.handler;

public interface AuthenticationHandler {

	/**
	 * 认证前准备
	 */
	void prepare();

	/**
	 * 认证后续处理
	 */
	void postProcess();


}
