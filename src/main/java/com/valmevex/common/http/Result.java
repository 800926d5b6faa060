/*
 * Its data field hides HttpResponse.data, so HttpTask.fetch fills both.
 */
package com.valmevex.common.http;

/**
 * A response whose data is typed for its reader.
 */
public class Result<T> extends HttpResponse {
    public T data;
}
