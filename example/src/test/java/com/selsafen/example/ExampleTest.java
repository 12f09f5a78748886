package com.selsafen.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.selsafen.security.core.config.AuthConfig;
import com.selsafen.security.core.security.Interceptor.ACLHandlerInterceptor;
import com.selsafen.security.core.security.filter.UmsAuthenticationFilter;
import com.selsafen.security.core.security.filter.UmsFilterSecurityInterceptor;
import com.selsafen.security.core.security.filter.UmsLoginFilter;
import com.selsafen.security.sdk.api.AuthController;
import com.selsafen.ums.common.token.TokenHelper;
import com.selsafen.ums.common.token.TokenInfo;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * The example with its own settings: no cors block, STRICT.
 */
@ExtendWith(OutputCaptureExtension.class)
class ExampleTest extends ExampleTestSupport {

    /**
     * Header names sent by these tests: the user token, the subsystem token and the chosen app ID.
     */
    private static final String AUTH = "Authorization";
    private static final String SUBSYSTEM = "FeignAuthorization";
    private static final String APP = "GvtAppId";
    private static final String ORDERS = "[\"1\",\"2\"]";

    @Autowired
    private ConfigurableApplicationContext context;
    @Autowired
    private AuthConfig config;

    /**
     * The servlet path is set so the filter chains' matchers see the path.
     */
    private static MockHttpServletRequest request(String method, String path) {
        MockHttpServletRequest request = new MockHttpServletRequest(method, path);
        request.setServletPath(path);
        return request;
    }

    /**
     * Epoch seconds, the unit demoToken takes.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    @Test
    void startsWithTheLibraryRegisteredAndItsChainsBuilt() throws Exception {
        assertTrue(context.getBeanNamesForType(AuthController.class).length == 1);
        assertFalse(context.containsBean("corsFilter"), "no cors block, no CORS filter");

        List<SecurityFilterChain> chains = context.getBean(FilterChainProxy.class).getFilterChains();
        // Chain 0 matches POST /login and holds no filters, so ignored paths skip security. Chain
        // 1 carries the library's filters in place of Spring's FilterSecurityInterceptor.
        assertTrue(chains.get(0).matches(request("POST", "/login")) && chains.get(0).getFilters().isEmpty(),
                "the ignore chain comes first");
        List<Class<?>> filters = chains.get(1).getFilters().stream().map(Object::getClass).collect(Collectors.toList());
        assertTrue(filters.containsAll(Arrays.asList(UmsLoginFilter.class, UmsAuthenticationFilter.class, UmsFilterSecurityInterceptor.class)));
        assertFalse(filters.contains(FilterSecurityInterceptor.class));

        // The ACL interceptor sits on MVC handlers, and is checked here through the handler chain
        // for GET /orders.
        HandlerExecutionChain handler = context.getBean("requestMappingHandlerMapping", RequestMappingHandlerMapping.class)
                .getHandler(request("GET", "/orders"));
        assertTrue(Arrays.stream(handler.getInterceptors()).anyMatch(ACLHandlerInterceptor.class::isInstance));
    }

    @Test
    void loginAnswersTheTokenAndAWrongPasswordTheFailureHandlersError() throws Exception {
        JsonNode answer = JSON.readTree(send(HttpMethod.POST, "/login", body("username", "demo", "password", "demo123")).getBody());
        assertTrue(answer.get("success").asBoolean());
        // The returned token must verify with the configured public key and carry the username.
        assertEquals("demo", TokenHelper.resolveUserToken(answer.at("/data/token").asText(), config.getUserPubSecretKey()).getUsername());

        // A wrong password yields an error answer with code 110104 instead of a token.
        assertEquals("110104", code(send(HttpMethod.POST, "/login", body("username", "demo", "password", "wrong")).getBody()));
    }

    @Test
    void tokenAuthentication() throws Exception {
        String token = login("demo", "demo123");
        assertEquals(ORDERS, get("/orders", AUTH, token, APP, "1"));
        // demoToken gives a valid token unknown to the example's cache, expiring ten minutes from
        // now.
        assertEquals(ORDERS, get("/orders", AUTH, demoToken(now(), now() + 600), APP, "1"),
                "the authorization of a token that is not cached comes from ums");
        // A missing token, a tampered token and an expired token each get their own code.
        assertEquals("110101", code(get("/orders")));
        assertEquals("100103", code(get("/orders", AUTH, token + "x")));
        // Last refreshed ten minutes ago and expired a minute ago.
        assertEquals("110102", code(get("/orders", AUTH, demoToken(now() - 600, now() - 60))));

        assertEquals("up", get("/status"), "ums.auth.ignores");
        assertEquals("up", get("/status", AUTH, token), "an ignored path with a token");
        assertEquals("up", get("/status", SUBSYSTEM, "null"), "the text null is no token");
        assertFalse(get("/orders").contains("\\tat "), "no stack trace in an answer");
        assertEquals("passed", code(send(HttpMethod.POST, "/signin", body("username", "demo", "password", "demo123")).getBody()),
                "@IgnoreSecurity");

        // With security disabled, /time passes with or without a token even though STRICT would
        // refuse it. The flag is restored in finally so later tests see the config as started.
        config.setEnabled(false);
        try {
            assertEquals("passed", code(get("/time")));
            assertEquals("passed", code(get("/time", AUTH, token)));
        } finally {
            config.setEnabled(true);
        }
    }

    @Test
    void functionAuthorization() throws Exception {
        String token = login("demo", "demo123");
        assertEquals("order 7", get("/orders/7", AUTH, token, APP, "1"));
        // DELETE on /orders/7 needs function 12, which demo lacks.
        String refused = send(HttpMethod.DELETE, "/orders/7", null, AUTH, token, APP, "1").getBody();
        assertNotEquals("passed", code(refused), "demo lacks function 12");
        assertFalse(refused.contains("\\tat "), "no stack trace in an answer");
        // /time maps to no function: STRICT refuses it, while LENIENCY lets it through.
        assertEquals("110104", code(get("/time", AUTH, token, APP, "1")), "STRICT refuses what no function maps");
        config.setStrategy("LENIENCY");
        try {
            assertEquals("passed", code(get("/time", AUTH, token, APP, "1")));
        } finally {
            config.setStrategy("STRICT");
        }

        // admin, without an app header, and a subsystem token with app 1 both pass the DELETE that
        // demo is refused.
        assertEquals("deleted 7", send(HttpMethod.DELETE, "/orders/7", null, AUTH, login("admin", "admin123")).getBody());
        assertEquals("deleted 7", send(HttpMethod.DELETE, "/orders/7", null, SUBSYSTEM, subsystemToken(), APP, "1").getBody());
    }

    @Test
    void aTokenOlderThanTheRefreshRateGetsANewOne() throws Exception {
        // A token last refreshed 3601 s ago but still unexpired comes back renewed in the
        // Authorization header. Its refresh time is now, with 5 s allowed for the request.
        HttpHeaders headers = send(HttpMethod.GET, "/orders/7", null, AUTH, demoToken(now() - 3601, now() + 600), APP, "1").getHeaders();
        TokenInfo renewed = TokenHelper.resolveUserToken(headers.getFirst(AUTH), config.getUserPubSecretKey());
        assertEquals("demo", renewed.getUsername());
        assertTrue(renewed.getLastRefreshTime() >= now() - 5);

        // A freshly issued login token is not renewed, so no Authorization header is returned.
        assertNull(send(HttpMethod.GET, "/orders/7", null, AUTH, login("demo", "demo123"), APP, "1").getHeaders().getFirst(AUTH));
    }

    @Test
    void aclChecks() throws Exception {
        String token = login("demo", "demo123");
        // With ACL on, demo may read /orders/7 but not the /orders list; /me passes, and a
        // subsystem token and admin pass the ACL.
        config.setAclEnabled(true);
        try {
            assertEquals("order 7", get("/orders/7", AUTH, token, APP, "1"));
            assertEquals("110108", code(get("/orders", AUTH, token, APP, "1")));
            assertEquals("passed", code(get("/me", AUTH, token, APP, "1")), "aclIgnores");
            assertEquals(ORDERS, get("/orders", SUBSYSTEM, subsystemToken(), APP, "1"));
            assertEquals(ORDERS, get("/orders", AUTH, login("admin", "admin123")));
        } finally {
            config.setAclEnabled(false);
        }
    }

    @Test
    void swaggerGroupsProtectedAndOpenHandlers() throws Exception {
        // Handlers that need authentication fall in group 认证api. Ignored and @IgnoreSecurity
        // handlers, including the library's /ums/auth/getUserRelateData, fall in 开放api.
        JsonNode authorized = JSON.readTree(rest.getForObject("/v2/api-docs?group={group}", String.class, "认证api")).get("paths");
        JsonNode open = JSON.readTree(rest.getForObject("/v2/api-docs?group={group}", String.class, "开放api")).get("paths");
        assertTrue(authorized.has("/orders") && authorized.has("/me") && authorized.has("/time") && !authorized.has("/status"));
        assertTrue(open.has("/status") && open.has("/signin") && open.has("/ums/auth/getUserRelateData") && !open.has("/orders"));
    }

    @Test
    void withoutACorsBlockAPreflightGetsNoCorsHeaders() {
        // This context has no cors block, so a preflight gets no Access-Control-Allow-Origin
        // header back.
        HttpHeaders headers = send(HttpMethod.OPTIONS, "/orders", null, "Origin", "http://a.example",
                "Access-Control-Request-Method", "GET").getHeaders();
        assertNull(headers.getAccessControlAllowOrigin());
    }

    @Test
    void userRelateDataComesFromUms() throws Exception {
        // The endpoint needs a token; with one, it returns the user's data fetched from ums.
        assertEquals("demo", JSON.readTree(get("/ums/auth/getUserRelateData", AUTH, login("demo", "demo123"))).get("username").asText());
        assertEquals("110101", code(get("/ums/auth/getUserRelateData")));
    }

    @Test
    void authServiceAndAuthUserInfoUtilAnswerForTheCaller() throws Exception {
        // /signin returns the LoginRespDTO itself, so the token sits at the top level rather than
        // under data as with /login.
        String token = JSON.readTree(send(HttpMethod.POST, "/signin", body("username", "demo", "password", "demo123")).getBody())
                .get("token").asText();
        JsonNode me = JSON.readTree(get("/me", AUTH, token, APP, "1", "GvtStoreId", "12", "GvtStoreType", "S"));
        assertEquals("1", me.get("uid").asText());
        assertEquals("demo", me.get("username").asText());
        assertEquals("clerk", me.at("/roles/0").asText());
        assertEquals("orders", me.at("/app/code").asText());
        assertEquals("0000100012S", me.get("storeInfoId").asText());
    }

    @Test
    void feignCallsCarryTheCallersTokenAndTheSubsystemToken(CapturedOutput output) throws Exception {
        String token = login("demo", "demo123");
        String logged = "getUserRelateData: user=demo subsystem=demo-system";
        // the scheduled subsystemAuthorize runs once the example has started
        for (int i = 0; i < 50 && !output.getOut().contains(logged); i++) {
            get("/ums/auth/getUserRelateData", AUTH, token);
            Thread.sleep(100);
        }
        assertTrue(output.getOut().contains(logged));
    }
}
