/*
 * Adds the ACL handler interceptor to Spring MVC for every request path. It declares the
 * interceptor as a bean and calls that bean method from addInterceptors. Because the class is a
 * @Configuration, that call returns the container-managed instance with its dependencies injected,
 * not a plain new object.
 */
package com.selsafen.security.core.config;

import com.selsafen.security.core.security.Interceptor.ACLHandlerInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
public class UmsWebMvcConfigurerAdapter extends WebMvcConfigurerAdapter {
    private static final Logger log = LoggerFactory.getLogger(UmsWebMvcConfigurerAdapter.class);

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        InterceptorRegistration interceptor = registry.addInterceptor(getACLHandlerInterceptor());
        interceptor.addPathPatterns("/**"); //拦截所有
        super.addInterceptors(registry);

        log.info("ACL拦截器启动成功");
    }

    @Bean
    public ACLHandlerInterceptor getACLHandlerInterceptor(){
        return new ACLHandlerInterceptor();
    }

}
