package com.selsafen.ums.common.constant;

/**
 * Stand-in for the ums library's token types. A token's type is the string "0" for a user and "1"
 * for a subsystem; callers compare it with either getCode() or getValue().
 */
public enum TokenInfoTypeEnum {

    SUBSYSTEM("1");

    private final String type;

    TokenInfoTypeEnum(String type) {
        this.type = type;
    }

    public String getCode() {
        return type;
    }

    public String getValue() {
        return type;
    }
}
