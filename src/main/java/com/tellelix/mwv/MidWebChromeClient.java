/*
 * Connects a WebView's page events to its hosting Activity. It shows a page's custom view (for
 * example full-screen video) in place of the WebView's container, and shows JavaScript alerts as a
 * dialog titled with the page host. It also lifts the network-image block once loading reaches 100
 * and runs file pickers. Each picker stores the page's callback in one of two fields and starts a
 * chooser with FILE_CHOOSER_REQUEST_CODE. The host then routes the activity result back through
 * onActivityResult, which delivers the chosen URIs and clears the field.
 */
package com.tellelix.mwv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.net.URI;

public final class MidWebChromeClient extends WebChromeClient {

    private static final String TAG = "MS.mwv.chrome.client";
    /**
     * Single-URI callback stored by the openFileChooser overloads and answered by the next chooser
     * result.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-URI callback stored by onShowFileChooser; it gets null on cancel, otherwise the picked
     * URIs.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private static final int FILE_CHOOSER_REQUEST_CODE = 5256;

    /**
     * Non-null only while a custom view is shown; onHideCustomView returns early when this is
     * null.
     */
    private View mCustomView;
    private final Activity activity;
    private CustomViewCallback mCustomViewCallback;
    private final WebView mWebView;
    /**
     * True from construction and cleared the first time progress reaches 100, so images are
     * unblocked only once per client.
     */
    boolean blockLoadingNetworkImage = true;

    public MidWebChromeClient(Activity context, WebView webView) {
        activity = context;
        mWebView = webView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);

        // A callback still held means a custom view is already up, so the request only signals
        // hidden on the old callback and shows nothing new.
        if (mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
            return;
        }
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Needs at least two ViewGroups above the WebView's parent: with the chain WebView,
        // MidWebView, P, Q, P is hidden and the custom view fills Q.
        ViewGroup parent = (ViewGroup) mWebView.getParent().getParent();
        parent.setVisibility(View.GONE);
        ViewGroup videoViewContainer = (ViewGroup) parent.getParent();
        videoViewContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mCustomView = view;
        mCustomViewCallback = callback;
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        if (mCustomView == null) {
            return;
        }

        if (mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (mCustomView != null && mCustomView.getParent() != null) {
            ViewGroup videoViewContainer = (ViewGroup) mCustomView.getParent();
            videoViewContainer.removeView(mCustomView);
            // Undoes the GONE set on the same ancestor in onShowCustomView.
            if (mWebView.getParent().getParent() != null) {
                ViewGroup parent = (ViewGroup) mWebView.getParent().getParent();
                parent.setVisibility(View.VISIBLE);
            }
        }

        mCustomView = null;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // URI.create throws for a string that is not a valid URI, and getHost is null for a URL
        // without a host, which leaves the dialog untitled.
        final URI uri = URI.create(url);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(uri.getHost());
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        // With the dialog not cancelable, OK is the only way the JsResult is confirmed; returning
        // true tells WebView this client shows the alert.
        builder.setCancelable(false);
        builder.create().show();
        return true;
    }

    /**
     * Called from MidWebView.onActivityResult; other request codes are ignored, so the host can
     * forward every result.
     */
    protected final void onActivityResult(int requestCode, int resultCode,
                                          Intent intent) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            onActivityResult(resultCode, intent);
        }
    }

    /**
     * The single-URI callback gets the data URI only on RESULT_OK with a non-null intent,
     * otherwise null; the multi-URI callback is then served from the same result.
     */
    private void onActivityResult(int resultCode, Intent data) {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
            mUploadMessage = null;
        }
        onActivityResultAboveL(resultCode, data);
    }

    private void onActivityResultAboveL(int resultCode, Intent intent) {
        if (mUploadCallbackAboveL == null) {
            return;
        }

        // Stays null on cancel or a missing intent, which tells WebView nothing was chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            // A data string replaces the ClipData array: three clip items plus a data string yield
            // a one-element array holding only the data string's URI.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }

        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // 加载完成后,打开被block的图片
        if (newProgress >= 100) {
            // Reverses the setBlockNetworkImage(true) made in RealWebView's constructor.
            if (blockLoadingNetworkImage) {
                mWebView.getSettings().setBlockNetworkImage(false);
                blockLoadingNetworkImage = false;
            }
        }
    }

    public final void openFileChooser(
            ValueCallback<Uri> uploadMsg) {
        Log.d(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg)");
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);
    }

    public final void openFileChooser(ValueCallback uploadMsg,
                                      String acceptType) {
        Log.d(TAG, "openFileChoose( ValueCallback uploadMsg, String acceptType )");
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_REQUEST_CODE);
    }

    public final void openFileChooser(
            ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        Log.d(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
        this.mUploadMessage = uploadFile;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_REQUEST_CODE);
    }

    @Override
    public final boolean onShowFileChooser(WebView webView,
                                           ValueCallback<Uri[]> filePathCallback,
                                           FileChooserParams fileChooserParams) {
        // Replaces any pending callback; returning true commits this client to answer
        // filePathCallback, which onActivityResultAboveL does once.
        this.mUploadCallbackAboveL = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_REQUEST_CODE);
        return true;
    }
}
