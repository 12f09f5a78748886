package com.selsafen.msf.api.util;

/**
 * Stand-in for the msf library's Constant: a code with its text, as error codes are kept.
 */
public interface Constant {

    String getCode();

    String getValue();
}
