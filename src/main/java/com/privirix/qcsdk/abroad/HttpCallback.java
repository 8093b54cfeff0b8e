/*
 * Receives the result of a request: either the body text, or a code, a message and an exception.
 */
package com.privirix.qcsdk.abroad;

/**
 * The outcome of a request to one of the SDK's services: its text, or why it failed.
 */
public interface HttpCallback {
    void onSuccess(String text);

    void onError(int code, String msg, Exception e);
}
