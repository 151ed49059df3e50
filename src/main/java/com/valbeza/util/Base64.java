package com.valbeza.util;

/**
 * Base64 text of binary data, as used for HTTP basic authentication and jar manifest digests.
 */
public class Base64 {

    /**
     * The standard Base64 encoding (RFC 4648 alphabet, with '=' padding and no line breaks).
     */
    public static String toString(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
