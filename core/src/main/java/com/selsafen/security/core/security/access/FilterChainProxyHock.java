/*
 * Alters Spring Security's FilterChainProxy once this bean's properties are set. It reads the
 * proxy's private filterChains list through reflection and strips FilterSecurityInterceptor out of
 * the default chains. It then puts a filter-less chain in front of all others, covering every URL
 * that IgnoreUrlHandler exempts from authentication.
 */
package com.selsafen.security.core.security.access;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

import javax.servlet.Filter;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.security.web.util.matcher.OrRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.util.CollectionUtils;

public class FilterChainProxyHock implements InitializingBean {

    @Autowired
    private IgnoreUrlHandler ignoreUrlHandler;
    @Autowired
    private FilterChainProxy filterChainProxy;

    @Override
    public void afterPropertiesSet() throws Exception {
        List<RequestMatcher> matchers = ignoreUrlHandler.getMatchers();
        // filterChains is a private field of FilterChainProxy, so it is read through reflection
        // and the list is then changed in place.
        Field field = filterChainProxy.getClass().getDeclaredField("filterChains");
        field.setAccessible(true);
        List<SecurityFilterChain> filterChains = (List<SecurityFilterChain>) field.get(filterChainProxy);
        try {
            // A failure here is only printed, so the ignore chain is still added below.
            removeDefaultFilterSecurityInterceptor(filterChains);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setIgnores(filterChains, matchers);
    }

    private void removeDefaultFilterSecurityInterceptor(List<SecurityFilterChain> filterChains) {
        filterChains.forEach(filterChain -> {
            // This check holds only when the chain's runtime class is DefaultSecurityFilterChain
            // itself, or a supertype of it; a subclass fails it. The same applies to the
            // FilterSecurityInterceptor check below.
            if (filterChain.getClass().isAssignableFrom(DefaultSecurityFilterChain.class)) {
                DefaultSecurityFilterChain filterChainImpl = (DefaultSecurityFilterChain) filterChain;

                List<Filter> filters = filterChainImpl.getFilters();
                if (!CollectionUtils.isEmpty(filters)) {
                    Iterator<Filter> it = filters.iterator();
                    while (it.hasNext()) {
                        Filter filter = it.next();
                        if (filter.getClass().isAssignableFrom(FilterSecurityInterceptor.class)) {
                            // Removal goes through the iterator of the list that getFilters
                            // returns.
                            it.remove();
                        }
                    }
                }
            }
        });
    }

    private void setIgnores(List<SecurityFilterChain> filterChains, List<RequestMatcher> matchers) {
        if (!CollectionUtils.isEmpty(matchers)) {
            OrRequestMatcher orRequestMatcher = new OrRequestMatcher(matchers);
            // FilterChainProxy uses the first chain whose matcher fits the request. Putting this
            // chain at index 0 with an empty filter array means a request to any ignored URL runs
            // no security filters at all. Nothing is added when the matcher list is empty.
            filterChains.add(0, new DefaultSecurityFilterChain(orRequestMatcher, new Filter[0]));
        }
    }
}
