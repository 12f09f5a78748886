/*
 * Generates a random UUID as 32 lowercase hex characters without hyphens.
 */
package com.selsafen.security.core.util;

import java.util.UUID;

public abstract class UUIDUtils {

    public static String generate32(){

        return UUID.randomUUID().toString().replace("-","").toLowerCase();
    }

}
