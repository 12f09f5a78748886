/*
 * Feign client for the service registered as ums, exposing every AuthFacade operation.
 */
package com.selsafen.security.sdk.feign;

import com.selsafen.ums.modules.auth.facade.AuthFacade;

import org.springframework.cloud.openfeign.FeignClient;

@FeignClient("ums")
public interface AuthRemoteService extends AuthFacade {
}
