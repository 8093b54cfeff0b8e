/*
 * A FrameLayout that holds one WebView and lays itself over the hosting Activity's content. The
 * public methods do not touch the WebView; they post messages to a Handler on the main looper, and
 * handleMessage performs the work on the UI thread, so callers may be on any thread. Loading a URL
 * or data also attaches the layout to the activity if it has no parent, and close loads an empty
 * URL and detaches it. Navigations whose URI scheme equals the configured scheme are not loaded
 * but forwarded to QiQuGameAgent.sendToUnity as a JS callback message.
 */
package com.selvora.xianjian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.net.URI;

public class QiQuWebView extends FrameLayout {

    final private static String TAG = "MS.qiqu.webview";

    /**
     * Message codes for the handler; any other code is only logged by handleMessage.
     */
    private static final int WEBVIEW_LOAD_URL = 1;
    private static final int WEBVIEW_LOAD_DATA = 2;
    private static final int WEBVIEW_CLOSE = 3;
    private static final int WEBVIEW_RECT = 4;

    private WebView mWebView;
    private final Handler mHandler;
    private String mJSScheme = "";

    /**
     * The context must be an Activity, because _open casts it to attach this view; mHandler is
     * final, so it can only be created here.
     */
    public QiQuWebView(Context context) {
        super(context);
        addWebView();
        mHandler = new WebViewHandler(this, Looper.getMainLooper());
    }

    /**
     * Returns at once; the load and the attach to the activity happen later, when the main thread
     * handles the message.
     */
    public void loadUrl(final String url) {
        mHandler.sendMessage(Message.obtain(mHandler, WEBVIEW_LOAD_URL, url));
    }

    public void loadData(final String baseUrl, final String data, final String mimeType, final String encoding) {
        mHandler.sendMessage(Message.obtain(mHandler, WEBVIEW_LOAD_DATA,
                new WebViewData(baseUrl, data, mimeType, encoding)));
    }

    public void close() {
        mHandler.sendEmptyMessage(WEBVIEW_CLOSE);
    }

    /**
     * The four values are used as pixel margins and pixel size in _setWebViewRect; this call does
     * not attach the view.
     */
    public void setWebViewRect(int x, int y, int width, int height){
        mHandler.sendMessage(Message.obtain(mHandler, WEBVIEW_RECT, new WebViewRect(x, y, width, height)));
    }

    /**
     * A null scheme is stored as an empty string; the new value applies to the next navigation
     * checked by shouldOverrideUrlLoading.
     */
    public void setJavascriptInterfaceScheme(final String scheme) {
        mJSScheme = (null == scheme) ? "" : scheme;
    }

    private void setUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    private void setData(final String baseUrl, final String data, final String mime, final String encoding) {
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(baseUrl, data, mime, encoding, null);
        }
    }

    /**
     * A blank GradientDrawable with color and alpha set to zero makes the WebView's background
     * transparent. It starts at WRAP_CONTENT size until setWebViewRect replaces its layout params.
     */
    private void addWebView() {
        mWebView = new RealWebView(getContext());
        mWebView.setBackground(new GradientDrawable());
        mWebView.setBackgroundColor(0x00000000);
        mWebView.getBackground().setAlpha(0);
        LayoutParams flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mWebView, flp);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private class RealWebView extends WebView {

        @SuppressLint({"SetJavaScriptEnabled"})
        public RealWebView(Context activityContext) {
            super(activityContext);
            setFocusable(true);
            setFocusableInTouchMode(true);
            WebSettings settings = getSettings();
            settings.setSupportZoom(false);
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);

            // Uses reflection to remove the "searchBoxJavaBridge_" interface; if the method cannot
            // be found or called, the exception is logged and construction continues.
            try {
                Method m = getClass().getMethod("removeJavascriptInterface", String.class);
                m.invoke(this, "searchBoxJavaBridge_");
            } catch (Exception e) {
                Log.d(TAG, "This API level do not support `removeJavascriptInterface`");
            }

            // webViewClient is a field of the outer instance; field initializers run before the
            // outer constructor body, so it is already set when addWebView builds this view.
            setWebViewClient(webViewClient);
            setWebChromeClient(new WebChromeClient());
        }
    }

    private static class WebViewData {
        public String baseUrl;
        public String data;
        public String mimeType;
        public String encoding;
        public WebViewData(String baseUrl, String data, String mimeType, String encoding) {
            this.baseUrl = baseUrl;
            this.data = data;
            this.mimeType = mimeType;
            this.encoding = encoding;
        }
    }

    private static class WebViewRect {
        public int left;
        public int top;
        public int maxWidth;
        public int maxHeight;
        public WebViewRect(int x, int y, int maxWidth, int maxHeight) {
            this.left = x;
            this.top = y;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }
    }

    /**
     * The WRAP_CONTENT values are overwritten by the given size, and LEFT|TOP gravity makes the
     * margins act as offsets from the top-left corner: (10, 20, 300, 400) gives a 300×400 view
     * placed 10 px from the left and 20 px from the top.
     */
    private void _setWebViewRect(int x, int y, int maxWidth, int maxHeight) {
        if (mWebView != null) {
            LayoutParams flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            flp.leftMargin = x;
            flp.topMargin = y;
            flp.width = maxWidth;
            flp.height = maxHeight;
            flp.gravity = Gravity.LEFT | Gravity.TOP;
            mWebView.setLayoutParams(flp);
        }
    }

    /**
     * Attaches only when the view has no parent, so repeated loads never add it twice; a context
     * that is not an Activity throws ClassCastException here.
     */
    private void _open() {
        if (this.getParent() == null) {
            Activity activity = (Activity) this.getContext();
            activity.addContentView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Detaches from whatever parent holds the view; the WebView itself is kept, so a later load
     * reattaches the same instance.
     */
    private void _close() {
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                URI uri = URI.create(url);
                if (null != uri && uri.getScheme().equals(mJSScheme)) {
                    QiQuGameAgent.sendToUnity(new QiQuMsg().onJsCallback(url));
                    return true;
                }
            }
            catch (Exception e) {
                Log.d(TAG, "Failed to create URI from url");
            }
            return super.shouldOverrideUrlLoading( view,  url);
        }
    };

    /**
     * Static and bound to the looper given at construction; it only forwards each message to the
     * outer view's handleMessage.
     */
    private static class WebViewHandler extends Handler {
        private final QiQuWebView webView;

        WebViewHandler(QiQuWebView webView, Looper looper) {
            super(looper);
            this.webView = webView;
        }
        @Override
        public void handleMessage(Message msg) {
            webView.handleMessage(msg);
        }
    }

    /**
     * The load cases call _open even when msg.obj has the wrong type, so the layout is attached
     * whether or not content was loaded.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case WEBVIEW_LOAD_URL:
                if (msg.obj instanceof String) {
                    setUrl((String) msg.obj);
                }
                _open();
                break;

            case WEBVIEW_LOAD_DATA:
                if (msg.obj instanceof WebViewData) {
                    WebViewData data = (WebViewData) msg.obj;
                    setData(data.baseUrl, data.data, data.mimeType, data.encoding);
                }
                _open();
                break;

            // Changes only the layout and, unlike the load cases, does not attach the view.
            case WEBVIEW_RECT:{
                if (msg.obj instanceof WebViewRect) {
                    WebViewRect data = (WebViewRect) msg.obj;
                    _setWebViewRect(data.left, data.top, data.maxWidth, data.maxHeight);
                }
            }
            break;

            case WEBVIEW_CLOSE:
                setUrl("");
                _close();
                break;

            default:
                Log.d(TAG, "WebViewHandler,handler what Undefined：" + msg.what);
                break;
        }
    }
}
