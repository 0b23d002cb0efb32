package com.taltetix.parttime.utils;

/**
 * Base64 decoding of a string (standard alphabet), through android.util.Base64.
 */
public class Base64 {

    /**
     * DEFAULT accepts line breaks. Malformed input throws IllegalArgumentException.
     */
    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
