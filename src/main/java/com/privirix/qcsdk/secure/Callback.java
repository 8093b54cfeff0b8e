/*
 * Single-method listener through which SDK requests return their results.
 */
package com.privirix.qcsdk.secure;

/**
 * Result of an SDK request; null when it failed.
 */
public interface Callback<T> {
    void onResult(T result);
}
