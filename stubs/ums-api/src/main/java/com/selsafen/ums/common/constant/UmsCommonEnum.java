package com.selsafen.ums.common.constant;

/**
 * Stand-in for the ums library's header names: the user token header and the header that carries
 * the subsystem token on calls between services.
 */
public enum UmsCommonEnum {

    TOKEN_HEADER("Authorization"),
    FEIGN_TOKEN_HEAD("FeignAuthorization");

    private final String value;

    UmsCommonEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
