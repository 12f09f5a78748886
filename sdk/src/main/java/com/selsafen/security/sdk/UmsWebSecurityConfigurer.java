/*
 * Sets up the SDK side of Spring Security. It keeps the rules of AbstractWebSecurityConfigurer and
 * turns on scheduling so UmsFeignRequestInterceptor can refresh its access token. It also
 * registers the AuthRemoteService Feign client and the interceptor that adds tokens to its
 * requests.
 */
package com.selsafen.security.sdk;

import com.selsafen.security.core.config.AbstractWebSecurityConfigurer;
import com.selsafen.security.sdk.feign.AuthRemoteService;
import com.selsafen.security.sdk.feign.UmsFeignRequestInterceptor;

import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;

/**
 * spring security 配置
 */
@EnableScheduling
@EnableFeignClients(clients = AuthRemoteService.class)
@Configuration
public class UmsWebSecurityConfigurer extends AbstractWebSecurityConfigurer {

    /**
     * Adds nothing to the inherited rules; only super.configure applies.
     */
    @Override
    protected void configure(HttpSecurity http) throws Exception {
        super.configure(http);
    }

    /**
     * ums feign拦截
     */
    @Bean
    public UmsFeignRequestInterceptor feignRequestInterceptor() {
        return new UmsFeignRequestInterceptor();
    }
}
