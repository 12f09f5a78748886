package com.selsafen.security.core.constant;

/**
 * 安全控制常量
 */
public enum UmsConstant {
	/**
	 * Request attribute that marks a request whose authorization is skipped.
	 */
	AUTH_IGNORE_REMARK("__ums_auth_ignore_remark");

	private final String value;

	UmsConstant(String value) {
		this.value = value;
	}

	/**
	 * Use this string, not the enum name, as the request attribute key.
	 */
	public String getValue() {
		return value;
	}
}
