/*
 * One shared constant, so every request sign uses the same suffix.
 */
package com.valmevex.app.util;

/**
 * The suffix that every request sign ends with.
 */
public class SignConfig {
    public static final String SIGN_SUFFIX = "mos-sign";
}
