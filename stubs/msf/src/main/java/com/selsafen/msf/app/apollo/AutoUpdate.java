package com.selsafen.msf.app.apollo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the msf library's AutoUpdate marker: names the property prefix that a config
 * center may set again while the application runs. Nothing reads it here.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoUpdate {

    String perfix();
}
