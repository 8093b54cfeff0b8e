/*
 * Adapts an HttpClient callback to the SDK's generic Callback. A successful response is passed on
 * as a new non-null Object and any error as null, so the receiver tells them apart only by null.
 * The wrapped callback may be null, in which case both outcomes are only logged.
 */
package com.privirix.qcsdk.secure;

import android.util.Log;

public class ErrorReportCallback implements HttpClient.Callback {
    public final Callback callback;

    public ErrorReportCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String msg) {
        Log.d("HttpUtil", "reportError2 msg: " + msg);
        if (callback != null) {
            callback.onResult(new Object());
        }
    }

    @Override
    public void onError(int httpCode, String errMsg, Exception exception) {
        Log.i("HttpUtil", "reportError2 Report error time out  " + errMsg);
        if (callback != null) {
            callback.onResult(null);
        }
    }
}
