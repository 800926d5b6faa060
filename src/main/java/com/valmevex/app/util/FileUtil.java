/*
 * Opens the file and hands the stream to StringUtil.inputStream2String, which reads it all as
 * UTF-8 and closes it; a missing file throws FileNotFoundException.
 */
package com.valmevex.app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads files as text.
 */
public class FileUtil {

    public static String getStringFromFile(File file) throws IOException {
        return StringUtil.inputStream2String(new FileInputStream(file));
    }
}
