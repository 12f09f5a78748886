/*
 * Boots the example with ums.auth.cors.allow set to true and sends a CORS preflight. The test
 * expects the origin echoed back, DELETE among the allowed methods, and credentials allowed.
 */
package com.selsafen.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.TestPropertySource;

/**
 * CORS with ums.auth.cors.allow: true.
 */
@TestPropertySource(properties = "ums.auth.cors.allow=true")
class CorsTest extends ExampleTestSupport {

    @Test
    void aPreflightGetsTheAllowHeaders() {
        // The Origin and Access-Control-Request-Method headers on an OPTIONS request are what make
        // it a preflight.
        HttpHeaders headers = send(HttpMethod.OPTIONS, "/orders", null, "Origin", "http://a.example",
                "Access-Control-Request-Method", "GET").getHeaders();
        assertEquals("http://a.example", headers.getAccessControlAllowOrigin());
        assertTrue(headers.getAccessControlAllowMethods().contains(HttpMethod.DELETE));
        assertTrue(headers.getAccessControlAllowCredentials());
    }
}
