/*
 * Web view contract for the SDK. It loads by URL, by URL with headers, or from inline data, and
 * can be sized and styled. The JavaScript bridge is made of registered interface objects, script
 * evaluation and scheme interception, and scheme matches go to IMidJSSchemeCallback. Page events
 * go to IMidPageLoadCallback, and onActivityResult must be forwarded from the host activity.
 */
package com.tellelix.mwv;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import java.util.Map;

/**
 * SDK 网页
 */
public interface IMidWebView {
    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    void loadData(String baseUrl, String data, String mimeType, String encoding);

    void close();

    void finish();

    /**
     * Takes four edges, unlike IMidForum.setRect, which takes position plus size.
     */
    void setWebViewRect(int left, int top, int right, int bottom);

    void setJavascriptInterfaceScheme(String scheme);

    void setJavascriptInterfaceScheme(String scheme, IMidJSSchemeCallback callback);

    void setJavascriptInterfaceAllScheme(boolean intercept);

    void setJavascriptInterfaceAllScheme(IMidJSSchemeCallback callback);

    void setPageLoadCallback(IMidPageLoadCallback callback);

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    void addJavascriptInterface(Object object, String name);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void addView(View child, ViewGroup.LayoutParams params);

    void setBackgroundColor(int color);

    void setLayoutParams(ViewGroup.LayoutParams params);
}
