/*
 * Thin wrappers over java.util.Base64's basic encoder and decoder; decode throws
 * IllegalArgumentException on text outside the alphabet, which DES.decrypt catches and turns into
 * "".
 */
package com.valmevex.app.util;

/**
 * Base64 text of bytes (RFC 4648, with padding).
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}
