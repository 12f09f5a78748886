package com.selsafen.example;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selsafen.security.core.repository.AuthRepository;
import com.selsafen.ums.server.UmsServer;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.CollectionUtils;

/**
 * Runs the example as a service runs, over HTTP, against the ums stand-in started once on a free
 * localhost port that the example's ribbon setting points at.
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class ExampleTestSupport {

    /**
     * Static, so the ums server starts once, before any example context, and all subclasses share
     * it. Port 0 picks a free port, read back as local.server.port.
     */
    static final ConfigurableApplicationContext UMS = UmsServer.start("--server.port=0");

    static final ObjectMapper JSON = new ObjectMapper();

    @DynamicPropertySource
    static void umsServer(DynamicPropertyRegistry registry) {
        // The supplier is read when the example context is built. By then the ums server has its
        // port.
        registry.add("ums.ribbon.listOfServers", () -> "localhost:" + UMS.getEnvironment().getProperty("local.server.port"));
    }

    @Autowired
    TestRestTemplate rest;

    /**
     * The subsystem permissions load from ums in the background while the example starts.
     */
    @BeforeEach
    void permissionsLoaded(@Autowired AuthRepository repository) throws InterruptedException {
        // Waits up to 100 times 100 ms, about 10 s, for app 1's mapping. If it never loads, the
        // loop simply ends and the tests fail on their own asserts.
        for (int i = 0; i < 100 && CollectionUtils.isEmpty(repository.getAppRequestMapping(1L)); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * @param headers names and values, in turn
     */
    ResponseEntity<String> send(HttpMethod method, String path, Object body, String... headers) {
        HttpHeaders httpHeaders = new HttpHeaders();
        // Names and values alternate, so an odd count throws. add keeps repeated names.
        for (int i = 0; i < headers.length; i += 2) {
            httpHeaders.add(headers[i], headers[i + 1]);
        }
        // TestRestTemplate does not throw on error statuses, so error bodies reach the tests.
        return rest.exchange(path, method, new HttpEntity<>(body, httpHeaders), String.class);
    }

    String get(String path, String... headers) {
        return send(HttpMethod.GET, path, null, headers).getBody();
    }

    /**
     * The code of an error answer, "passed" for any other answer.
     */
    static String code(String body) throws IOException {
        // Bodies that are not JSON objects, such as "order 7" or the orders list, count as passed.
        // Only an object with success false yields its code.
        JsonNode json = body.startsWith("{") ? JSON.readTree(body) : null;
        return json != null && json.has("success") && !json.get("success").asBoolean() ? json.get("code").asText() : "passed";
    }

    /**
     * @param pairs names and values, in turn
     */
    static Map<String, String> body(String... pairs) {
        Map<String, String> body = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            body.put(pairs[i], pairs[i + 1]);
        }
        return body;
    }

    String login(String username, String password) throws IOException {
        String answer = send(HttpMethod.POST, "/login", body("username", username, "password", password)).getBody();
        // /login wraps its answer, so the token sits under data.token.
        return JSON.readTree(answer).at("/data/token").asText();
    }

    /**
     * A subsystem token straight from the ums stand-in, as another service holds it.
     */
    String subsystemToken() {
        // Taken straight from the ums server's port, bypassing the example.
        String port = UMS.getEnvironment().getProperty("local.server.port");
        return new TestRestTemplate().postForObject("http://localhost:" + port + "/auth/subsystemAuthorize",
                body("sid", "demo-system", "secret", "demo-secret"), String.class);
    }

    /**
     * A token of user demo signed as ums signs it, with the given times in epoch seconds; the
     * example has not cached it.
     */
    static String demoToken(long lastRefreshTime, long expiration) throws Exception {
        // The key comes from the ums server's data file, so the signature checks against the
        // public key the example is configured with.
        String key = JSON.readTree(UmsServer.class.getResourceAsStream("/ums-data.json")).get("privateKey").asText();
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
        // The times are in seconds. Date takes milliseconds, so now() + 600 becomes an expiration
        // 600 000 ms after the epoch reading.
        return Jwts.builder().setSubject("1").claim("username", "demo").claim("type", "0").claim("lastRefreshTime", lastRefreshTime)
                .setExpiration(new Date(expiration * 1000L)).signWith(privateKey, SignatureAlgorithm.RS256).compact();
    }
}
