/*
 * Privacy agreement contract holding the agreement URL and the agree or disagree callback;
 * hasAgreeProtocol takes a Context and returns nothing.
 */
package com.tellelix.protocol;

import android.content.Context;

/**
 * 隐私协议
 */
public interface IMidProtocol {
    void setCallback(IMidProtocolCallback callback);

    void setProtocolUrl(String url);

    IMidProtocolCallback getCallback();

    String getProtocolUrl();

    void hasAgreeProtocol(Context context);
}
