/*
 * Builds a stateless Spring Security filter chain in which every request must be authenticated,
 * using the injected provider, handlers and entry point, and creates the extra filters it adds as
 * beans. The custom login filter goes into the chain, the authentication filter goes ahead of the
 * username/password filter, and the custom security interceptor goes ahead of the standard
 * FilterSecurityInterceptor. Both the login filter and the interceptor take
 * authenticationManager() from the adapter, which is backed by the provider registered in
 * configure(AuthenticationManagerBuilder). A CORS filter is added only when the configuration
 * turns it on.
 */
package com.selsafen.security.core.config;

import com.selsafen.security.core.security.UmsAuthenticationProvider;
import com.selsafen.security.core.security.access.FilterChainProxyHock;
import com.selsafen.security.core.security.access.UmsAccessDecisionManager;
import com.selsafen.security.core.security.access.UmsSecurityMetadataSource;
import com.selsafen.security.core.security.exception.UmsAccessDeniedHandler;
import com.selsafen.security.core.security.exception.UmsAuthenticationFailureHandler;
import com.selsafen.security.core.security.exception.UnauthorizedEntryPoint;
import com.selsafen.security.core.security.filter.UmsAuthenticationFilter;
import com.selsafen.security.core.security.filter.UmsFilterSecurityInterceptor;
import com.selsafen.security.core.security.filter.UmsLoginFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.DependsOn;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.util.StringUtils;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.filter.CorsFilter;

/**
 * web方式的安全相关配置
 *
 */
public abstract class AbstractWebSecurityConfigurer extends WebSecurityConfigurerAdapter {

    @Autowired
    private AuthConfig config;

    @Autowired
    private UmsAuthenticationProvider authenticationProvider;

    @Autowired
    private UmsAccessDeniedHandler accessDeniedHandler;

    @Autowired
    private UnauthorizedEntryPoint authenticationEntryPoint;

    @Autowired
    private UmsAccessDecisionManager accessDecisionManager;

    @Autowired
    private UmsSecurityMetadataSource securityMetadataSource;

    @Autowired
    private UmsAuthenticationFailureHandler authenticationFailureHandler;

    @Override
    protected void configure(HttpSecurity http) throws Exception {


        // Disabling frame options drops the X-Frame-Options header, so responses may be shown
        // inside frames from other origins.
        http.headers().frameOptions().disable();

        // Turns on Spring Security's default no-cache response headers.
        http.headers().cacheControl();

        // With the STATELESS policy no HttpSession holds the security context, so each request
        // must carry its own credentials; CSRF protection, which relies on a session token, is
        // disabled to match. Denied requests go to the access-denied handler, and unauthenticated
        // ones go to the entry point.
        http.csrf().disable()
                .sessionManagement()
                .sessionCreationPolicy(SessionCreationPolicy.STATELESS)
                .and()
                .antMatcher("/**")
                .authorizeRequests()
                .anyRequest()
                .authenticated()
                .and()
                .addFilter(umsLoginFilter())
                .addFilterBefore(umsAuthenticationFilter(), UsernamePasswordAuthenticationFilter.class)
                .addFilterBefore(umsFilterSecurityInterceptor(), FilterSecurityInterceptor.class)
                .exceptionHandling()
                .accessDeniedHandler(accessDeniedHandler)
                .authenticationEntryPoint(authenticationEntryPoint);
        // The cors block is null unless ums.auth.cors is configured, so it is checked before allow
        // is read; the filter is placed at the CorsFilter position in the chain.
        if (this.config.getCors() != null && this.config.getCors().getAllow()) {
            http.addFilterAt(corsFilter(), CorsFilter.class);
        }

    }

    @Override
    protected void configure(AuthenticationManagerBuilder auth) throws Exception {
        // Registering the provider here is what the authenticationManager() calls in the bean
        // methods below delegate to.
        auth.authenticationProvider(authenticationProvider);
    }


    @Bean
    public UmsLoginFilter umsLoginFilter() throws Exception {
        UmsLoginFilter umsLoginFilter = new UmsLoginFilter();
        // Failed logins are passed to the injected failure handler instead of the filter's default
        // behaviour.
        umsLoginFilter.setAuthenticationManager(authenticationManager());
        umsLoginFilter.setAuthenticationFailureHandler(authenticationFailureHandler);
        return umsLoginFilter;
    }

    @Bean
    public UmsAuthenticationFilter umsAuthenticationFilter() {
        return new UmsAuthenticationFilter();
    }

    /**
     * The bean exists only when ums.auth.cors.allow is set, so the cors block is there; configure
     * adds this filter to the chain only when allow is true.
     */
    @Bean
    @ConditionalOnProperty(value = "ums.auth.cors.allow", matchIfMissing = false)
    public CorsFilter corsFilter() {
        AuthConfig.Cros cors = this.config.getCors();
        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        CorsConfiguration config = new CorsConfiguration();
        // Cros.getHeaders always returns at least the built-in header list, so the headers branch
        // below always runs; origins and methods are skipped only when set to empty.
        config.setAllowCredentials(cors.getCredentials());
        if (!StringUtils.isEmpty(cors.getOrigins())) {
            config.setAllowedOrigins(stringSplitToList(cors.getOrigins()));
        }
        if (!StringUtils.isEmpty(cors.getHeaders())) {
            config.setAllowedHeaders(stringSplitToList(cors.getHeaders()));
        }
        if (!StringUtils.isEmpty(cors.getMethods())) {
            config.setAllowedMethods(stringSplitToList(cors.getMethods()));
        }
        // Browsers may cache a preflight response for 30 seconds before sending another OPTIONS
        // request.
        config.setMaxAge(30L);
        // One configuration is registered for every path.
        source.registerCorsConfiguration("/**", config);
        return new CorsFilter(source);
    }

    @Bean
    public UmsFilterSecurityInterceptor umsFilterSecurityInterceptor() throws Exception {
        UmsFilterSecurityInterceptor interceptor = new UmsFilterSecurityInterceptor();
        interceptor.setAccessDecisionManager(accessDecisionManager);
        interceptor.setSecurityMetadataSource(securityMetadataSource);
        // The interceptor reuses the same manager as the login filter, so both authenticate
        // through the one registered provider.
        interceptor.setAuthenticationManager(authenticationManager());
        return interceptor;
    }

    @Bean
    @DependsOn("springSecurityFilterChain")
    public FilterChainProxyHock filterChainProxyHock() {
        return new FilterChainProxyHock();
    }

    /**
     * Splits on commas and trims each part; for example, the default methods "POST, GET, OPTIONS,
     * DELETE ,PUT, HEAD" become [POST, GET, OPTIONS, DELETE, PUT, HEAD]. Inner empty parts survive
     * as "" ("a,,b" gives [a, "", b]), while trailing ones are dropped by String.split.
     */
    private List<String> stringSplitToList(String str) {
        String[] array = str.split(",");
        List<String> list = new ArrayList<>();
        // The guard covers input made only of commas, which String.split turns into an empty
        // array.
        if (array.length > 0) {
            Arrays.asList(array).forEach(
                    e -> {
                        list.add(e.trim());
                    }
            );
        }
        return list;
    }

}
