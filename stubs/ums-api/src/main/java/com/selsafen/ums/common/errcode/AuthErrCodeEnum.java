package com.selsafen.ums.common.errcode;

import com.selsafen.msf.api.util.Constant;

/**
 * Stand-in for the ums library's authentication error codes: the ones the security code uses.
 */
public enum AuthErrCodeEnum implements Constant {

    TOKEN_REQUIRED("110101", "请求令牌不能为空"),
    TOKEN_EXPIRED("110102", "令牌已过期"),
    TOKEN_ERROR("110103", "令牌错误"),
    AUTH_ERROR("110104", "权限不足");

    private final String code;
    private final String value;

    AuthErrCodeEnum(String code, String value) {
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
