/*
 * onSuccess gets the parsed data; onFailure gets the answer's code, or -1 when no answer came,
 * together with its message.
 */
package com.valmevex.common.http;

/**
 * Hears how an HttpRequestTask ended, on the main thread.
 */
public interface RequestCallback {

    void onSuccess(Object data);

    void onFailure(int code, String message);
}
