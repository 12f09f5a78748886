package com.selsafen.security.core.config;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;

/**
 * Registers the components of the security core and of the sdk in the application that carries
 * EnableGvtSecurity, whatever packages that application scans itself.
 */
public class UmsAuthRegistrar implements ImportBeanDefinitionRegistrar {

    /**
     * Adding a package here registers all of its components in every application that imports this
     * registrar.
     */
    private static final String[] BASE_PACKAGES = {"com.selsafen.security.core", "com.selsafen.security.sdk"};

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        new ClassPathBeanDefinitionScanner(registry).scan(BASE_PACKAGES);
    }
}
