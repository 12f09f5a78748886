/*
 * Tests the core's rules by wiring its real beans into a plain Spring context with a mocked
 * AuthProvider, then calling them directly. The areas covered are access decisions,
 * request-to-function mapping, ignored paths and login handling. The context is built in an
 * instance initializer, so each test instance gets its own context, and the nested classes pull
 * their beans from it. A before-each hook resets the thread-bound token and app choice, since both
 * holders keep state per thread from one test to the next.
 */
package com.selsafen.security.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsafen.security.core.config.AuthConfig;
import com.selsafen.security.core.entity.UserAuthorizedAppCache;
import com.selsafen.security.core.listeners.SubSystemPermissionHandler;
import com.selsafen.security.core.repository.AuthRepository;
import com.selsafen.security.core.repository.DefaultAuthRepository;
import com.selsafen.security.core.repository.MemoryCacheStore;
import com.selsafen.security.core.security.access.IgnoreUrlHandler;
import com.selsafen.security.core.security.access.UmsAccessDecisionManager;
import com.selsafen.security.core.security.access.UmsSecurityMetadataSource;
import com.selsafen.security.core.security.handler.LoginHandler;
import com.selsafen.security.core.security.handler.impl.LoginHandlerImpl;
import com.selsafen.security.core.spi.AuthProvider;
import com.selsafen.security.core.util.context.AuthContextHolder;
import com.selsafen.ums.common.token.context.TokenContextHolder;
import com.selsafen.ums.modules.auth.dto.LoginRespDTO;
import com.selsafen.ums.modules.auth.dto.SimpleAppDTO;
import com.selsafen.ums.modules.auth.dto.SimpleBisFunctionDTO;
import com.selsafen.ums.modules.auth.dto.SimpleRoleDTO;
import com.selsafen.ums.modules.auth.dto.SimpleSysFunctionDTO;
import com.selsafen.ums.modules.auth.dto.SubSystemPermissionDTO;

import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.FilterInvocation;

/**
 * The rules of the core, through its own classes joined in a Spring context as the library joins them.
 */
class SecurityCoreTest {

    /**
     * The only outside dependency; the mapping test stubs getSubSystemPermissions on it to feed
     * permissions into the handler.
     */
    private final AuthProvider authProvider = Mockito.mock(AuthProvider.class);
    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();

    {
        // Only these classes are registered, so the context holds just the core's collaborators.
        // refresh must follow registerBean so the mocked provider exists when the other beans are
        // injected.
        context.register(AuthConfig.class, IgnoreUrlHandler.class, MemoryCacheStore.class, DefaultAuthRepository.class,
                UmsAccessDecisionManager.class, SubSystemPermissionHandler.class, UmsSecurityMetadataSource.class,
                LoginHandlerImpl.class);
        context.registerBean(AuthProvider.class, () -> authProvider);
        context.refresh();
    }

    /**
     * Field initializers and the initializer block run in textual order, so these lookups see a
     * refreshed context; placed above the block they would fail on an unrefreshed one.
     */
    private final AuthConfig config = context.getBean(AuthConfig.class);
    private final AuthRepository repository = context.getBean(AuthRepository.class);

    @BeforeEach
    void newRequest() {
        // Clearing both holders keeps a token or app chosen by an earlier test on the same thread
        // from leaking into this one.
        TokenContextHolder.clean();
        AuthContextHolder.getContext().setUserAppId(null);
    }

    /**
     * The app code is "app" plus the ID, e.g. ID 1 gives app1, which the login test reads back as
     * the current app's code.
     */
    private static SimpleAppDTO app(long id, SimpleBisFunctionDTO... bisFunctions) {
        SimpleAppDTO app = new SimpleAppDTO();
        app.setId(id);
        app.setCode("app" + id);
        app.setBisFunctions(Arrays.asList(bisFunctions));
        return app;
    }

    private static SimpleBisFunctionDTO bisFunction(long id, SimpleSysFunctionDTO... sysFunctions) {
        SimpleBisFunctionDTO bisFunction = new SimpleBisFunctionDTO();
        bisFunction.setId(id);
        bisFunction.setSysFunctions(Arrays.asList(sysFunctions));
        return bisFunction;
    }

    private static SimpleSysFunctionDTO sysFunction(long id, String httpMethod, String uri) {
        SimpleSysFunctionDTO sysFunction = new SimpleSysFunctionDTO();
        sysFunction.setId(id);
        sysFunction.setHttpMethod(httpMethod);
        sysFunction.setUri(uri);
        return sysFunction;
    }

    /**
     * Decisions for a user who holds only business function 11, in app 1.
     */
    @Nested
    class AccessDecision {

        private final UmsAccessDecisionManager manager = context.getBean(UmsAccessDecisionManager.class);

        @BeforeEach
        void userHoldsFunction11OfApp1() {
            // A token is made current before saving, and the decisions below run while the same
            // token is current.
            TokenContextHolder.getContext().setToken("decision-token");
            UserAuthorizedAppCache app = new UserAuthorizedAppCache(1L, "app", "app1");
            app.setBisFunctionMap(Collections.singletonMap(11L, bisFunction(11)));
            repository.saveUserAppMappings(new HashMap<>(Collections.singletonMap(1L, app)));
        }

        /**
         * The authentication and secured object are passed as null, so a decision can draw only on
         * the required IDs and the thread-bound state.
         */
        private void decide(String... bisFunctionIds) {
            manager.decide(null, null, SecurityConfig.createList(bisFunctionIds));
        }

        @Test
        void grantsAFunctionThatTheUserHoldsInTheChosenApp() {
            AuthContextHolder.getContext().setUserAppId(1L);
            // One held ID among those required is enough: 12 is missing but 11 is held, and the
            // absence of an exception means access was granted.
            decide("12", "11");
        }

        @Test
        void refusesAFunctionThatTheUserLacks() {
            AuthContextHolder.getContext().setUserAppId(1L);
            assertThrows(AccessDeniedException.class, () -> decide("12"));
        }

        @Test
        void refusesWhenNoAppIsChosen() {
            // The before-each hook left no app chosen, so even the held function 11 is refused.
            assertThrows(AccessDeniedException.class, () -> decide("11"));
        }
    }

    @Nested
    class PermissionMapping {

        private final UmsSecurityMetadataSource source = context.getBean(UmsSecurityMetadataSource.class);

        /**
         * Chooses the app first, because the source reads the app from the thread context. A null
         * result stays null, so an unmapped request can be asserted.
         */
        private List<String> attributes(Long appId, String method, String path) {
            AuthContextHolder.getContext().setUserAppId(appId);
            Collection<ConfigAttribute> attributes = source.getAttributes(new FilterInvocation(path, method));
            return attributes == null ? null : attributes.stream().map(ConfigAttribute::getAttribute).collect(Collectors.toList());
        }

        @Test
        void mapsEachRequestOfAnAppToTheBusinessFunctionsThatGrantIt() {
            // A lower-case method and a URI template: the GET /orders/7 assertion shows the method
            // is matched regardless of case and {id} matches the segment 7.
            SimpleSysFunctionDTO read = sysFunction(7, "get", "/orders/{id}");
            SubSystemPermissionDTO permission = new SubSystemPermissionDTO();
            // App 1: function 11 grants read; function 12 grants read, DELETE on /orders/{id}, and
            // /orders with an empty method. App 2 has no functions.
            permission.setRelateApps(Arrays.asList(
                    app(1, bisFunction(11, read), bisFunction(12, read, sysFunction(8, "DELETE", "/orders/{id}"),
                            sysFunction(9, "", "/orders"))),
                    app(2)));
            // The handler asks the provider for the permissions of the configured system ID, so
            // the stub must name the same ID.
            config.setClientSystemId("demo-system");
            Mockito.when(authProvider.getSubSystemPermissions("demo-system")).thenReturn(permission);

            // init is called directly to load the mapping into the repository; until it runs, the
            // source has nothing to match.
            context.getBean(SubSystemPermissionHandler.class).init();

            // Both functions list read, so GET /orders/7 carries both IDs, 11 then 12.
            assertEquals(Arrays.asList("11", "12"), attributes(1L, "GET", "/orders/7"));
            assertEquals(Collections.singletonList("12"), attributes(1L, "DELETE", "/orders/7"));
            assertNull(attributes(1L, "GET", "/orders"), "a system function without a method is dropped");
            // App 2 maps nothing, and with no app chosen the result is null as well.
            assertNull(attributes(2L, "GET", "/orders/7"));
            assertNull(attributes(null, "GET", "/orders/7"));
        }
    }

    @Nested
    class IgnoreUrls {

        private final IgnoreUrlHandler handler = context.getBean(IgnoreUrlHandler.class);

        /**
         * Setting the servlet path as well gives matchers that read it the full path, since the
         * mock otherwise leaves it empty.
         */
        private MockHttpServletRequest request(String path) {
            MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
            request.setServletPath(path);
            return request;
        }

        @Test
        void ignoresTheDefaultsAndTheConfiguredPaths() {
            config.setIgnores("/status, /open/**");
            assertTrue(handler.isIgnore(request("/login")));
            assertTrue(handler.isIgnore(request("/v2/api-docs")));
            assertTrue(handler.isIgnore(request("/status")));
            assertTrue(handler.isIgnore(request("/open/a/b")));
            assertFalse(handler.isIgnore(request("/orders")));
        }

        @Test
        void aclIgnoresAddToTheIgnores() {
            // ACL-ignored paths are the general ignores (/status) plus aclIgnores (/me), while an
            // aclIgnores path alone stays subject to the other checks.
            config.setIgnores("/status");
            config.setAclIgnores("/me");
            assertTrue(handler.isAclIgnore(request("/me")));
            assertTrue(handler.isAclIgnore(request("/status")));
            assertFalse(handler.isIgnore(request("/me")));
        }
    }

    @Nested
    class LoginAnswer {

        private final LoginHandler handler = context.getBean(LoginHandler.class);
        private final KeyPair keys;

        /**
         * A fresh RSA pair for each test. The Base64 of the public key's encoding becomes the key
         * the handler verifies tokens against.
         */
        LoginAnswer() throws Exception {
            keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            config.setUserPubSecretKey(java.util.Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        }

        private LoginRespDTO answer(String token, SimpleAppDTO... apps) {
            SimpleRoleDTO role = new SimpleRoleDTO();
            role.setCode("clerk");
            LoginRespDTO answer = new LoginRespDTO();
            answer.setToken(token);
            answer.setApps(Arrays.asList(apps));
            answer.setRoles(Collections.singletonList(role));
            return answer;
        }

        /**
         * Signed with the matching private key, so the token verifies; subject 1, username demo,
         * type 0.
         */
        private String token() {
            return Jwts.builder().setSubject("1").claim("username", "demo").claim("type", "0")
                    .signWith(keys.getPrivate(), SignatureAlgorithm.RS256).compact();
        }

        @Test
        void keepsTheContextAndCachesAppsAndRolesUnderTheToken() {
            String token = token();
            // With a single app, that app becomes current, and the roles and the app's functions
            // are cached for the current token.
            handler.handleLoginResp(answer(token, app(1, bisFunction(11))));

            assertEquals("demo", TokenContextHolder.getContext().getTokenInfo().getUsername());
            // The principal in Spring Security's context is the raw token string.
            assertEquals(token, SecurityContextHolder.getContext().getAuthentication().getPrincipal());
            assertEquals(1L, AuthContextHolder.getContext().getUserAppId(), "the only app becomes the current one");
            assertTrue(repository.getUserAppMappings().get(1L).getBisFunctionMap().containsKey(11L));
            assertEquals(Collections.singletonList("clerk"), repository.getUserRoleCodes());
            assertEquals("app1", repository.getUserCurrentApp().getCode());
        }

        @Test
        void choosesNoAppAmongSeveral() {
            // With two apps, no choice is made for the caller, so no app ID is set.
            handler.handleLoginResp(answer(token(), app(1), app(2)));
            assertNull(AuthContextHolder.getContext().getUserAppId());
        }

        @Test
        void refusesATokenThatUmsDidNotSign() {
            String token = token();
            // Replacing the last four characters breaks the signature. The handler throws
            // JwtException and leaves no token info in the thread context.
            assertThrows(JwtException.class, () -> handler.handleLoginResp(answer(token.substring(0, token.length() - 4) + "AAAA")));
            assertNull(TokenContextHolder.getContext().getTokenInfo());
        }
    }
}
