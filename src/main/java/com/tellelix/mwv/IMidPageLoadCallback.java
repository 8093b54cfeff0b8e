/*
 * Page load events from the SDK web view: start with favicon, finish, an attempt to open an app,
 * and load errors.
 */
package com.tellelix.mwv;

import android.graphics.Bitmap;

public interface IMidPageLoadCallback {
    void onPageStarted(String url, Bitmap favicon);

    void onPageFinished(String url);

    void onOpenApp(boolean success, String url);

    void onReceivedError(int errorCode, String description, String failingUrl);
}
