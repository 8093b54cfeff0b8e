/*
 * Shows a forum page in a web view made by MidBaseApi, with a spinner dialog shown while each page
 * loads. The constructor creates the web view and attaches the page-load callback, so loading,
 * closing and the spinner all meet in that callback. Closing takes two steps: close() sets a flag
 * and loads an empty page, and when that load finishes the callback closes the web view, clears
 * the flag and notifies the close callback. open passes its url through getForumUrl before loading
 * it.
 */
package com.tellelix.forum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tellelix.api.MidBaseApi;
import com.tellelix.common.MidUtils;
import com.tellelix.common.ResourceManager;
import com.tellelix.mwv.IMidPageLoadCallback;
import com.tellelix.mwv.IMidWebView;

/**
 * 论坛公共类，封装论坛实现细节
 */
public abstract class MidBaseForum implements IMidForum, IMidBaseForum {
    private final Context context;
    private final IMidWebView mWebView;
    private final ProgressDialog mLoading;
    /**
     * Set by close() and read in onPageFinished to mark the next finished load as the blank page
     * that ends the forum; it is reset to false there.
     */
    private boolean isClose = false;
    private IMidForumClose closeCallback;
    private ImageView close;

    /**
     * The load callback is attached before any page is loaded, so the first onPageStarted can
     * already show the spinner.
     */
    public MidBaseForum(Context context) {
        this.context = context;
        mWebView = MidBaseApi.createWebView(context);
        mWebView.setPageLoadCallback(getPageLoadCallback());
        mLoading = createLoading(context);
    }

    @Override
    public final Context getContext() {
        return context;
    }

    @Override
    public void open(String url) {
        mWebView.loadUrl(getForumUrl(url));
    }

    /**
     * Does not close the web view directly: it blanks the page and leaves the real close to
     * onPageFinished, which sees isClose.
     */
    @Override
    public void close() {
        // mWebView is final and set in the constructor, so this only guards against createWebView
        // having returned null.
        if (mWebView == null) {
            return;
        }
        isClose = true;
        mWebView.loadData(null, "", "text/html", "utf-8");
    }

    @Override
    public void setRect(int x, int y, int width, int height) {
        if (mWebView == null) {
            return;
        }
        mWebView.setWebViewRect(x, y, width, height);
    }

    @Override
    public void setFullScreen() {
        if (mWebView == null) {
            return;
        }
        // getRealSize gives the full display size, including areas under system bars, so the rect
        // spans the whole screen, e.g. 0, 0, 1080, 2340.
        Point point = getPoint();
        int width = point.x;
        int height = point.y;
        mWebView.setWebViewRect(0, 0, width, height);
    }

    @Override
    public void setCloseButton() {
        // The button is added at most once; later calls find close set and do nothing.
        if (close == null) {
            addCloseButton();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (mWebView == null) {
            return;
        }
        mWebView.setBackgroundColor(color);
    }

    @Override
    public void setCloseCallback(IMidForumClose dataSource) {
        closeCallback = dataSource;
    }

    @Override
    public void getForumMsgCount(String forumUrl, IMidForumMsgCountCallback callback) {

    }

    @Override
    public void share(String url, String title, IMidForumShareCallback callback) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWebView == null) {
            return;
        }
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds an indeterminate, non-cancelable spinner sized 240 by 70 dp; showLoading and
     * closeLoading show and cancel it around each page load.
     */
    private ProgressDialog createLoading(Context context) {
        ProgressDialog loading = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setMessage("请稍后...");
        loading.setIndeterminate(true);
        loading.setCancelable(false);
        MidUtils.removeDialogNavigationBarShow(loading);
        Window window = loading.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = MidUtils.dip2px(context, 240);
            layoutParams.height = MidUtils.dip2px(context, 70);
            window.setAttributes(layoutParams);
        }
        loading.cancel();
        return loading;
    }

    private void showLoading() {
        if (mLoading != null) {
            mLoading.show();
        }
    }

    private void closeLoading() {
        if (mLoading != null) {
            mLoading.cancel();
        }
    }

    private IMidPageLoadCallback getPageLoadCallback() {
        return new IMidPageLoadCallback() {
            @Override
            public void onPageStarted(String url, Bitmap favicon) {
                showLoading();
            }

            @Override
            public void onPageFinished(String url) {
                // When the finished page is the blank one from close(), the close finishes first
                // and the spinner is hidden afterwards. isClose is cleared before the callback, so
                // a later open and close start fresh.
                if (isClose) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mWebView.close();
                    isClose = false;
                    if (closeCallback != null) {
                        closeCallback.onClose();
                    }
                }
                closeLoading();
            }

            @Override
            public void onOpenApp(boolean success, String url) {

            }

            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {

            }
        };
    }

    private void addCloseButton() {
        close = new ImageView(context);
        close.setImageDrawable(ResourceManager.getGlobal(context).getDrawable("close.png"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MidBaseForum.this.close();
            }
        });
        // The button is 20 dp square, 10 dp from the top, with its left edge 30 dp in from the
        // screen's right edge. At density 3 and width 1080 px that gives size 60, leftMargin 990
        // and topMargin 30, leaving 30 px on the right.
        int defaultSize = dip2px(20);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(defaultSize, defaultSize);
        lp.leftMargin = getScreenWidth() - dip2px(30);
        lp.topMargin = dip2px(10);
        mWebView.addView(close, lp);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 20 dp at density 2.625 gives
     * 52.5 + 0.5, so 53.
     */
    private int dip2px(float dipVal) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipVal * scale + 0.5f);
    }

    private int getScreenWidth() {
        Point point = getPoint();
        return point.x;
    }

    private Point getPoint() {
        Display display = getDisPlay();
        Point point = new Point();
        display.getRealSize(point);
        return point;
    }

    private Display getDisPlay() {
        // Uses the application context's window manager, so the default display is read whatever
        // context was passed in.
        WindowManager wm = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }
}
