package com.selsafen.ums.common.errorcode;

/**
 * Stand-in for the ums library's common error codes: the one the security code uses.
 */
public enum CommonErrCodeEnum {

    TOKEN_ERROR("100103");

    private final String code;

    CommonErrCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
