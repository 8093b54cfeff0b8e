/*
 * Keeps one process-wide count of failed requests; each report raises it under the instance lock
 * and logs a warning numbered by the new count, such as "#3 timeout".
 */
package com.privirix.android.tracker.http;

import android.util.Log;

/**
 * Tracks failed HTTP requests of the SDK.
 */
public class HttpRequestDelegate {
    private static final HttpRequestDelegate instance = new HttpRequestDelegate();
    private int errors = 0;

    public static HttpRequestDelegate getInstance() {
        return instance;
    }

    public synchronized void trackHttpError(String message) {
        errors++;
        Log.w("HttpTracker", "#" + errors + " " + message);
    }
}
