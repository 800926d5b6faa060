/*
 * Both directions build a fresh cipher from KEY. encrypt turns UTF-8 bytes into Base64 text and
 * throws on failure, while decrypt reverses it and swallows every failure.
 */
package com.valmevex.app.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES of the strings kept in the "history" preferences: Base64 of DES/ECB/PKCS5 under the app's key.
 */
public class DES {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * DESKeySpec uses the first 8 bytes of this array as the key.
     */
    private static final byte[] KEY = "mosstore".getBytes(UTF8);

    public static String encrypt(String text) {
        try {
            return Base64.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or "" when value is no text that this key encrypted. */
    public static String decrypt(String value) {
        try {
            // Bad Base64, bad padding after decryption and a null value all land in the catch
            // below.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(value)), UTF8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A new Cipher per call means no cipher state is shared between calls or threads.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
        return cipher;
    }
}
