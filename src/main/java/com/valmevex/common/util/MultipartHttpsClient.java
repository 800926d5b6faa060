/*
 * Reuses the multipart upload and changes only how the connection is opened.
 */
package com.valmevex.common.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * The multipart upload over HTTPS, with the platform's certificate checks.
 */
public class MultipartHttpsClient extends MultipartHttpClient {

    public MultipartHttpsClient(String url, String charset) {
        super(url, charset);
    }

    @Override
    protected HttpURLConnection open(URL target) throws IOException {
        // A URL whose scheme is not https opens a plain HttpURLConnection, so this cast throws
        // ClassCastException before anything is sent.
        return (HttpsURLConnection) target.openConnection();
    }
}
