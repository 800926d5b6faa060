/*
 * Both forms feed a fresh MessageDigest and render its 16-byte result as 32 hex digits.
 */
package com.valmevex.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex, of text (UTF-8) and of files.
 */
public class MD5Util {

    public static String md5(String text) {
        MessageDigest digest = newDigest();
        try {
            // Every Java platform supports UTF-8, so this catch only wraps an exception that
            // cannot arise there.
            digest.update(text.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return toHex(digest.digest());
    }

    public static String md5(File file) throws IOException {
        MessageDigest digest = newDigest();
        // The file is read in 8 KB chunks, and the stream is closed in finally even when a read
        // fails; a missing file throws from here.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            // Every Java platform must provide MD5, so the checked exception is turned into an
            // unchecked one.
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff reads the byte as 0 to 255, and %02x pads it to two digits: byte
            // -1 gives ff and byte 5 gives 05.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
