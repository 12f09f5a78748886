package com.selsafen.msf.app.util;

/**
 * Stand-in for the msf library's string helper: the one member the security code calls.
 */
public abstract class StringUtilAmos {

    /**
     * Pads each string on the left with zeros to five characters and joins them, so {"1", "23"}
     * gives "0000100023".
     */
    public static String strLeftAddFiveZero(String[] strs) {
        StringBuilder builder = new StringBuilder();
        for (String str : strs) {
            for (int i = str.length(); i < 5; i++) {
                builder.append('0');
            }
            builder.append(str);
        }
        return builder.toString();
    }
}
