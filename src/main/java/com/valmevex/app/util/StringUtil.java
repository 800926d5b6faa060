/*
 * Reads streams into strings and formats byte counts for display.
 */
package com.valmevex.app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * Text helpers.
 */
public class StringUtil {

    /** Reads the whole stream as UTF-8 and closes it. */
    public static String inputStream2String(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once after all chunks are buffered keeps a UTF-8 character that straddles
            // two 4096-byte reads intact.
            return out.toString("UTF-8");
        } finally {
            // Closed in finally, so the stream is released even when a read throws.
            in.close();
        }
    }

    /** A byte count such as "1.5 MB"; text that is no number, or not above 0, reads "0 B". */
    public static String readableFileSize(String size) {
        long bytes;
        try {
            bytes = Long.parseLong(size.trim());
        } catch (NumberFormatException e) {
            bytes = 0;
        }
        if (bytes <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // The group is the whole part of log base 1024 of bytes, capped at TB. For 1536 that log
        // is 1.06, so the group is 1 and 1536 / 1024 gives "1.5 KB"; 1023 stays in group 0.
        int group = Math.min((int) (Math.log10(bytes) / Math.log10(1024)), units.length - 1);
        // At most one decimal, with thousands grouped in the default locale's separators, so 1023
        // reads "1,023 B".
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, group)) + " " + units[group];
    }
}
