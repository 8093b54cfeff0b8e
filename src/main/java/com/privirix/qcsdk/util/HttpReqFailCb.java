package com.privirix.qcsdk.util;

/**
 * Told of every failed SDK request before it is retried or reported.
 */
public interface HttpReqFailCb {
    void onFail(String url, int httpCode, Exception e);
}
