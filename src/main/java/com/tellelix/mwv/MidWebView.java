/*
 * Wraps a configured WebView in a FrameLayout whose load, layout, close and finish calls are
 * queued to a main-looper Handler, so they run on the main thread in call order. handleMessage
 * carries out each one: loads go to the WebView and then attach this frame to mParentView or the
 * Activity content, rect messages place the WebView, close detaches and finish also destroys it.
 * The WebViewClient sends navigations to a scheme callback or launches non-web schemes as intents,
 * and forwards page events to IMidPageLoadCallback. evaluateJavascript and addJavascriptInterface
 * bypass the queue.
 */
package com.tellelix.mwv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.Map;

public final class MidWebView extends FrameLayout implements IMidWebView {

    private static final String TAG = "MS.webview";
    private WebView mWebView;
    private final Handler mHandler;
    private ViewGroup mParentView;
    private IMidJSSchemeCallback jsSchemeCallback;
    private MidWebChromeClient webChromeClient;
    private IMidPageLoadCallback pageLoadCallback;
    /**
     * When true, every navigation goes to jsSchemeCallback, or is blocked if none is set, before
     * any other check.
     */
    private boolean isInterceptAllScheme = false;

    /**
     * Field initializers run before the constructor body, so this is already set when
     * RealWebView's constructor installs it.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (pageLoadCallback != null) {
                pageLoadCallback.onPageStarted(url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (pageLoadCallback != null) {
                pageLoadCallback.onPageFinished(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (pageLoadCallback != null) {
                pageLoadCallback.onReceivedError(errorCode, description, failingUrl);
            }
        }

        // Checks in order: all-scheme interception, the registered scheme, then non-web prefixes
        // launched as intents; returning true keeps the WebView from loading the URL itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (interceptAllScheme(url)) {
                    return true;
                }
                if (interceptScheme(url)) {
                    return true;
                }
            } catch (Exception e) {
                Log.d(TAG, "Failed to create URI from url");
            }

            // Example: tel:123 with no matching scheme is launched via ACTION_VIEW, while an https
            // URL loads normally; the ftp prefix has no colon, so any URL starting with those
            // letters counts as web.
            if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("ftp")) {
                openAppByScheme(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        private boolean interceptAllScheme(final String url) {
            if (isInterceptAllScheme) {
                if (jsSchemeCallback != null) {
                    // The callback's return value decides whether the WebView skips the URL.
                    return jsSchemeCallback.onResult(url);
                }
                return true;
            }
            return false;
        }

        private boolean interceptScheme(final String url) {
            final URI uri = URI.create(url);
            // For a URL with no scheme getScheme returns null, and the resulting exception is
            // caught in shouldOverrideUrlLoading.
            if (uri != null && uri.getScheme().equals(mJSScheme)) {
                if (jsSchemeCallback != null) {
                    return jsSchemeCallback.onResult(url);
                }
                return true;
            }
            return false;
        }

        private void openAppByScheme(final String url) {
            boolean isSucceed = true;
            try {
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // Failures such as ActivityNotFoundException, raised when nothing handles the URI,
                // are reported to onOpenApp as false rather than thrown.
                getContext().startActivity(intent);
            } catch (Exception e) {
                isSucceed = false;
            }
            if (pageLoadCallback != null) {
                pageLoadCallback.onOpenApp(isSucceed, url);
            }
        }
    };

    /**
     * Forwards every message to the owning MidWebView, so all queued work is handled in
     * handleMessage.
     */
    private static class WebViewHandler extends Handler {
        private final MidWebView webView;

        WebViewHandler(MidWebView webView, Looper looper) {
            super(looper);
            this.webView = webView;
        }

        @Override
        public void handleMessage(Message msg) {
            webView.handleMessage(msg);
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

    private static class WebViewUrl {
        public String url;
        public Map<String, String> headers;

        public WebViewUrl(String url, Map<String, String> headers) {
            this.url = url;
            this.headers = headers;
        }
    }

    private static class WebViewRect {
        public int left;
        public int top;
        public int maxWidth;
        public int maxHeight;

        public WebViewRect(int left, int top, int maxWidth, int maxHeight) {
            this.left = left;
            this.top = top;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }
    }

    private static final int WEBVIEW_LOAD_URL = 1;
    private static final int WEBVIEW_LOAD_DATA = 2;
    private static final int WEBVIEW_CLOSE = 3;
    private static final int WEBVIEW_RECT = 4;
    private static final int WEBVIEW_FINISH = 5;

    /**
     * Compared with each navigation's URI scheme in interceptScheme; a null argument is stored as
     * the empty string.
     */
    private String mJSScheme = "";

    public MidWebView(Context context) {
        super(context);

        addWebView();

        mHandler = new WebViewHandler(this, Looper.getMainLooper());
    }

    /**
     * Attaches itself at once and remembers the parent, so _open returns early while attached and
     * reattaches to that same parent after close.
     */
    public MidWebView(ViewGroup parent) {
        this(parent.getContext());
        mParentView = parent;
        parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    @Override
    public final void loadUrl(final String url) {
        // Null headers make setUrl call the one-argument WebView.loadUrl.
        this.loadUrl(url, null);
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        // Only enqueues; loading and attaching happen later on the main thread in handleMessage.
        mHandler.sendMessage(Message.obtain(mHandler, WEBVIEW_LOAD_URL,
                new WebViewUrl(url, headers)));
    }

    @Override
    public final void loadData(final String baseUrl, final String data, final String mimeType, final String encoding) {
        mHandler.sendMessage(Message.obtain(mHandler, WEBVIEW_LOAD_DATA,
                new WebViewData(baseUrl, data, mimeType, encoding)));
    }

    @Override
    public final void close() {
        mHandler.sendEmptyMessage(WEBVIEW_CLOSE);
    }

    @Override
    public void finish() {
        mHandler.sendEmptyMessage(WEBVIEW_FINISH);
    }

    @Override
    public final void setWebViewRect(final int left, final int top, final int right, final int bottom) {
        // right and bottom travel in the maxWidth and maxHeight fields and become the WebView's
        // width and height.
        mHandler.sendMessage(Message.obtain(mHandler, WEBVIEW_RECT,
                new WebViewRect(left, top, right, bottom)));
    }

    @Override
    public final void setJavascriptInterfaceScheme(String scheme) {
        mJSScheme = scheme == null ? "" : scheme;
    }

    @Override
    public final void setJavascriptInterfaceScheme(String scheme, IMidJSSchemeCallback callback) {
        setJavascriptInterfaceScheme(scheme);
        jsSchemeCallback = callback;
    }

    @Override
    public void setJavascriptInterfaceAllScheme(boolean isAllInterceptScheme) {
        // Leaves jsSchemeCallback unchanged; turning this on with no callback makes every
        // navigation return true, so nothing loads in the WebView.
        isInterceptAllScheme = isAllInterceptScheme;
    }

    @Override
    public void setJavascriptInterfaceAllScheme(IMidJSSchemeCallback callback) {
        isInterceptAllScheme = true;
        jsSchemeCallback = callback;
    }

    @Override
    public void setPageLoadCallback(IMidPageLoadCallback callback) {
        pageLoadCallback = callback;
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        mWebView.evaluateJavascript(script,resultCallback);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object,name);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                       Intent intent) {
        // The host Activity must forward its results here so that a pending file-chooser callback
        // is answered.
        if (webChromeClient != null) {
            webChromeClient.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void handleMessage(Message message) {
        switch (message.what) {
            case WEBVIEW_LOAD_URL:
                if (message.obj instanceof WebViewUrl) {
                    setUrl((WebViewUrl) message.obj);
                }
                // Loads first, then attaches; _open does nothing while the frame already has a
                // parent.
                _open();
                break;
            case WEBVIEW_LOAD_DATA:
                if (message.obj instanceof WebViewData) {
                    WebViewData webViewData = (WebViewData) message.obj;
                    setData(webViewData.baseUrl, webViewData.data, webViewData.mimeType, webViewData.encoding);
                }
                // After falling through, obj is a WebViewData, so the instanceof test below fails
                // and the layout is left unchanged.
                _open();
                // falls through
            case WEBVIEW_RECT:
                if (message.obj instanceof WebViewRect) {
                    WebViewRect rect = (WebViewRect) message.obj;
                    _setWebViewRect(rect.left, rect.top, rect.maxWidth, rect.maxHeight);
                }
                break;
            case WEBVIEW_CLOSE:
                _close();
                break;
            case WEBVIEW_FINISH:
                _finish();
                break;
            default:
                Log.d(TAG, "WebViewHandler,handler what Undefined：" + message.what);
                break;
        }
    }

    private void setUrl(WebViewUrl url) {
        if (mWebView != null) {
            if (url.headers == null) {
                mWebView.loadUrl(url.url);
            } else {
                mWebView.loadUrl(url.url, url.headers);
            }
        }
    }

    private void setData(final String baseUrl, final String data, final String mimeType, final String encoding) {
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
        }
    }

    /**
     * Transparent background shows what lies behind the frame; WRAP_CONTENT holds until
     * _setWebViewRect sets an explicit size.
     */
    private void addWebView() {
        mWebView = new RealWebView(getContext());
        mWebView.setBackground(new GradientDrawable());
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getBackground().setAlpha(0);
        FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        addView(mWebView, webParams);
    }

    private void _setWebViewRect(int left, int top, int maxWidth, int maxHeight) {
        if (mWebView != null) {
            final FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            webParams.leftMargin = left;
            webParams.topMargin = top;
            webParams.width = maxWidth;
            webParams.height = maxHeight;
            // Margins count from the frame's top-left: (10, 20, 300, 400) puts the WebView 10 px
            // from the left and 20 px down, sized 300 by 400.
            webParams.gravity = Gravity.LEFT | Gravity.TOP;

            mWebView.setLayoutParams(webParams);
        }
    }

    private void _open() {
        if (getParent() != null) {
            return;
        }
        if (mParentView != null) {
            mParentView.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }

        // Without mParentView the context must be an Activity, or this cast throws
        // ClassCastException.
        Activity activity = (Activity) getContext();
        activity.addContentView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void _close() {
        // Prefers mParentView, otherwise whatever parent _open used; a frame with no parent is
        // left as is.
        ViewGroup parent = mParentView != null ? mParentView : (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * Detaches the frame first, then removes the WebView, clears its children and destroys it.
     */
    private void _finish() {
        _close();
        if (mWebView != null) {
            removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * Being an inner class lets it install the outer webViewClient and store its chrome client in
     * the outer webChromeClient field.
     */
    private class RealWebView extends WebView {
        public RealWebView(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);

            getSettings().setSupportZoom(false);
            getSettings().setDomStorageEnabled(true);
            getSettings().setLoadsImagesAutomatically(true);
            // 先把网络图片block住，加载完毕后再打开
            getSettings().setBlockNetworkImage(true);
            getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Keeps the default user agent and appends a fixed token after a space.
            String userAgentString = getSettings().getUserAgentString() + " MidSdkBrowser/20221226";
            getSettings().setUserAgentString(userAgentString);
            getSettings().setJavaScriptEnabled(true);
            // 100 keeps text at the page's own size whatever the system font scale.
            getSettings().setTextZoom(100);
            try {
                // Looked up by reflection; if this fails, a log line is written and construction
                // continues.
                final Method removeInterface = WebView.class.getMethod("removeJavascriptInterface", String.class);
                removeInterface.invoke(this, "searchBoxJavaBridge_");
            } catch (Exception e) {
                Log.d(TAG, "This API level do not support `removeJavascriptInterface`");
            }
            setWebViewClient(webViewClient);
            // The context is cast to Activity here too, so a MidWebView must be created with an
            // Activity context.
            webChromeClient = new MidWebChromeClient((Activity) getContext(), this);
            setWebChromeClient(webChromeClient);
            setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        }
    }

}
