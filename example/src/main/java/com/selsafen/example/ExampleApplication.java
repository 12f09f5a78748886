package com.selsafen.example;

import com.selsafen.security.core.config.EnableGvtSecurity;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * A service that uses the security SDK: EnableGvtSecurity alone brings it up.
 */
@EnableGvtSecurity
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        // A plain Spring Boot start. The annotation alone brings the security library up.
        SpringApplication.run(ExampleApplication.class, args);
    }
}
