/*
 * Collects fields and files in the order they are added. submit writes them as one
 * multipart/form-data POST over the connection that open returns, then reads the whole answer as
 * text in the given charset. open is the one step a subclass replaces, as MultipartHttpsClient
 * does. Each submit opens a new connection and sends every part again.
 */
package com.valmevex.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts form fields and files as multipart/form-data and returns the answer's body.
 */
public class MultipartHttpClient {

    /**
     * A line of -- followed by this marks the start of each part; the same with a trailing -- ends
     * the body.
     */
    private static final String BOUNDARY = "----MosFormBoundary7MA4YWxkTrZu0gW";

    private final String url;
    private final String charset;
    /**
     * LinkedHashMap keeps the parts in the order added; adding a name again replaces its value but
     * keeps its first place. The files map works the same way.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public MultipartHttpClient(String url, String charset) {
        this.url = url;
        this.charset = charset;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void addFile(String name, File file) {
        files.put(name, file);
    }

    /**
     * Subclasses override this to choose the connection type; submit configures whatever it
     * returns.
     */
    protected HttpURLConnection open(URL target) throws IOException {
        return (HttpURLConnection) target.openConnection();
    }

    public String submit() throws IOException {
        HttpURLConnection conn = open(new URL(url));
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // A field part is the boundary line, a Content-Disposition header naming the field, a
            // blank line, then the value and CRLF, all encoded in charset.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes(charset));
        }
        // Files always follow all the fields, whatever order the calls came in.
        for (Map.Entry<String, File> e : files.entrySet()) {
            // The filename sent is only the file's last path segment, and every file is typed as
            // application/octet-stream.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + e.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
            InputStream in = new FileInputStream(e.getValue());
            try {
                // The file's bytes are copied unchanged in 8 KB chunks, and the stream is closed
                // in finally even if the copy fails.
                copy(in, out);
            } finally {
                in.close();
            }
            // Ends the file data, so the next boundary starts on its own line.
            out.write("\r\n".getBytes(charset));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes(charset));
        out.close();
        // Closing the output stream finishes the request. Statuses of 400 and up are read from the
        // error stream, and a null stream gives an empty answer.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            copy(in, body);
            in.close();
        }
        conn.disconnect();
        // The answer is decoded with the same charset. An unsupported charset throws
        // UnsupportedEncodingException, which is an IOException.
        return body.toString(charset);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
