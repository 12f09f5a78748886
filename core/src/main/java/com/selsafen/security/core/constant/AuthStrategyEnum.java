/*
 * Two bare constants with no fields or behavior of their own.
 */
package com.selsafen.security.core.constant;

/**
 * 服务认证策略
 * LENIENCY=宽松策略，从未纳入授权体系(功能点表，角色功能表等)的服务/功能，都默认认证通过
 * STRICT=严格策略，从未纳入授权体系(功能点表，角色功能表等)的服务/功能，都不允许访问
 * 
 *
 */
public enum AuthStrategyEnum {
	LENIENCY, STRICT;
}
