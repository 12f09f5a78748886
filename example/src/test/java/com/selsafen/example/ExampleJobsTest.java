package com.selsafen.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.selsafen.security.core.config.AuthConfig;
import com.selsafen.security.core.security.Interceptor.ACLHandlerInterceptor;
import com.selsafen.security.core.security.filter.UmsAuthenticationFilter;
import com.selsafen.security.core.security.filter.UmsFilterSecurityInterceptor;
import com.selsafen.security.core.security.filter.UmsLoginFilter;
import com.selsafen.security.sdk.api.AuthController;
import com.selsafen.ums.common.token.TokenHelper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * Jobs 1 to 3 of the example with its own settings: no cors block, STRICT.
 */
class ExampleJobsTest extends ExampleTestSupport {

    private static final String AUTH = "Authorization";
    private static final String APP = "GvtAppId";
    private static final String ORDERS = "[\"1\",\"2\"]";

    @Autowired
    private ConfigurableApplicationContext context;
    @Autowired
    private AuthConfig config;

    private static MockHttpServletRequest request(String method, String path) {
        MockHttpServletRequest request = new MockHttpServletRequest(method, path);
        request.setServletPath(path);
        return request;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    @Test
    void startsWithTheLibraryRegisteredAndItsChainsBuilt() throws Exception {
        assertTrue(context.getBeanNamesForType(AuthController.class).length == 1);
        assertFalse(context.containsBean("corsFilter"), "no cors block, no CORS filter");

        List<SecurityFilterChain> chains = context.getBean(FilterChainProxy.class).getFilterChains();
        assertTrue(chains.get(0).matches(request("POST", "/login")) && chains.get(0).getFilters().isEmpty(),
                "the ignore chain comes first");
        List<Class<?>> filters = chains.get(1).getFilters().stream().map(Object::getClass).collect(Collectors.toList());
        assertTrue(filters.containsAll(Arrays.asList(UmsLoginFilter.class, UmsAuthenticationFilter.class, UmsFilterSecurityInterceptor.class)));
        assertFalse(filters.contains(FilterSecurityInterceptor.class));

        HandlerExecutionChain handler = context.getBean("requestMappingHandlerMapping", RequestMappingHandlerMapping.class)
                .getHandler(request("GET", "/orders"));
        assertTrue(Arrays.stream(handler.getInterceptors()).anyMatch(ACLHandlerInterceptor.class::isInstance));
    }

    @Test
    void loginAnswersTheTokenAndAWrongPasswordTheFailureHandlersError() throws Exception {
        JsonNode answer = JSON.readTree(send(HttpMethod.POST, "/login", body("username", "demo", "password", "demo123")).getBody());
        assertTrue(answer.get("success").asBoolean());
        assertEquals("demo", TokenHelper.resolveUserToken(answer.at("/data/token").asText(), config.getUserPubSecretKey()).getUsername());

        assertEquals("110104", code(send(HttpMethod.POST, "/login", body("username", "demo", "password", "wrong")).getBody()));
    }

    @Test
    void tokenAuthentication() throws Exception {
        String token = login("demo", "demo123");
        assertEquals(ORDERS, get("/orders", AUTH, token, APP, "1"));
        assertEquals(ORDERS, get("/orders", AUTH, demoToken(now(), now() + 600), APP, "1"),
                "the authorization of a token that is not cached comes from ums");
        assertEquals("110101", code(get("/orders")));
        assertEquals("100103", code(get("/orders", AUTH, token + "x")));
        assertEquals("110102", code(get("/orders", AUTH, demoToken(now() - 600, now() - 60))));

        assertEquals("up", get("/status"), "ums.auth.ignores");
        assertEquals("up", get("/status", AUTH, token), "an ignored path with a token");
        assertEquals("passed", code(send(HttpMethod.POST, "/signin", body("username", "demo", "password", "demo123")).getBody()),
                "@IgnoreSecurity");

        config.setEnabled(false);
        try {
            assertEquals("passed", code(get("/time")));
            assertEquals("passed", code(get("/time", AUTH, token)));
        } finally {
            config.setEnabled(true);
        }
    }
}
