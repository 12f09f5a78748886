package com.selsafen.msf.api.constant;

import com.selsafen.msf.api.util.Constant;

/**
 * Stand-in for the msf library's common codes: the ones the security code uses.
 */
public enum CommonErrorCodeEnum implements Constant {

    SUCCESS("0", "成功"),
    ERROR_NOT_FOUND("404", "未找到");

    private final String code;
    private final String value;

    CommonErrorCodeEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getValue() {
        return value;
    }
}
