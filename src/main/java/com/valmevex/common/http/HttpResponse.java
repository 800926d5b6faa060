/*
 * Filled by HttpTask.fetch and read by every callback form.
 */
package com.valmevex.common.http;

/**
 * What the server answered: the HTTP status, the parsed data, and the answer's own status.
 */
public class HttpResponse {

    public static class Status {
        /**
         * Starts FALSE, so an answer counts as failed until fetch proves otherwise, and unboxing
         * it in an if never meets null.
         */
        public Boolean success = Boolean.FALSE;
        public String message;
        public int code;
    }

    public int statusCode;
    /**
     * Result hides this field with its own data; fetch sets both.
     */
    public Object data;
    public Status status = new Status();
}
