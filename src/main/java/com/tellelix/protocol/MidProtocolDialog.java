/*
 * A full-screen, non-cancelable consent dialog whose content is web pages that send commands back
 * through a custom URL scheme. In framed mode it builds a rounded panel with a title, an embedded
 * page and agree and disagree buttons. In web-view-only mode a single full-size page is parked
 * off-screen and moved into view one second after it finishes loading. Both main pages share one
 * command callback that can open further pages in an overlay, set the checkbox state, show toasts,
 * or agree and disagree. Agreeing needs a finished page load and a set checkbox; it then stores
 * zero under the agreement key, dismisses the dialog and notifies the protocol's callback.
 */
package com.tellelix.protocol;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellelix.MidSdk;
import com.tellelix.common.MidCache;
import com.tellelix.common.MidUtils;
import com.tellelix.common.ResourceManager;
import com.tellelix.config.MidConfig;
import com.tellelix.config.MidConfigBuilder;
import com.tellelix.mwv.IMidJSSchemeCallback;
import com.tellelix.mwv.IMidPageLoadCallback;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.mwv.MidWebView;

public class MidProtocolDialog extends Dialog {

    private final Context mContext;

    private final RelativeLayout mRootLayout;

    private final IMidProtocol mProtocol;

    /**
     * Full-screen overlay holding a second web view and a close icon; it is built on the first
     * open.agreement or open.url command and reused afterwards.
     */
    private LinearLayout mLinearLayoutWebView;

    /**
     * Main content, either the framed panel or the full-size page container; the overlay's close
     * icon swaps back to it.
     */
    private LinearLayout view;

    /**
     * Mirrors the page's checkbox through select.box commands; it starts true, so agreeing works
     * when the page never sends one.
     */
    private boolean isSelectBox = true;

    private boolean isOnlyWebView = false;

    private IMidWebView mWebView;

    /**
     * Set when a main page finishes loading and never reset; the overlay web view does not
     * register this callback, so its loads do not affect it.
     */
    private boolean isPageFinished = false;

    private final IMidPageLoadCallback mPageLoadCallback = new IMidPageLoadCallback() {
        @Override
        public void onPageStarted(String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(String url) {
            isPageFinished = true;
            // In framed mode the page is already on screen, so only the flag matters.
            if (!isOnlyWebView) return;
            // A second later, without holding the main thread.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Undoes the -3000 offset from createView so the loaded page becomes visible.
                    view.setLeft(0);
                    view.setTop(0);
                }
            }, 1000);
        }

        @Override
        public void onOpenApp(boolean success, String url) {

        }

        @Override
        public void onReceivedError(int errorCode, String description, String failingUrl) {

        }

    };

    /**
     * Scheme registered with each main web view together with the command callback below.
     */
    private static final String COMMAND_SCHEME = "xingqiwan";

    private final IMidJSSchemeCallback mCommandJsSchemeCallback = new IMidJSSchemeCallback() {

        @Override
        public boolean onResult(String result) {
            Uri uri = Uri.parse(result);
            if ("open.agreement".equals(uri.getHost())) {
                showProtocolWebView(mContext, getAgreementUrl());
                return true;
            } else if ("open.url".equals(uri.getHost())) {
                showProtocolWebView(mContext, uri.getQueryParameter("url"));
                return true;
            } else if ("select.box".equals(uri.getHost())) {
                // A missing selected parameter counts as false, which then blocks agreeing.
                isSelectBox = uri.getBooleanQueryParameter("selected", false);
                return true;
            } else if ("show.toast".equals(uri.getHost())) {
                showToast(uri.getQueryParameter("msg"));
                return true;
            } else if ("protocol.agree".equals(uri.getHost())) {
                onAgree();
                return true;
            } else if ("protocol.disagree".equals(uri.getHost())) {
                onDisagree();
                return true;
            }
            return false;
        }

    };

    public MidProtocolDialog(Context context, IMidProtocol protocol, boolean onlyWebView) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
        mProtocol = protocol;
        isOnlyWebView = onlyWebView;
        mRootLayout = new RelativeLayout(mContext);
        // Web-view-only mode gets no dim backdrop, so the page alone fills the screen.
        if (!isOnlyWebView) {
            mRootLayout.setBackgroundColor(0x80000000);//0x80000000 这是条带透明度的黑色
        }
        mRootLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//全屏显示协议
        setContentView(mRootLayout, params);
        fullScreen();
        addView(mContext, onlyWebView);
    }

    /**
     * 兼容刘海屏
     */
    private void fullScreen() {
        Window window = getWindow();
        // Lets content extend into a display cutout on the short edges and lay out behind the
        // system bars; without a window nothing changes.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            // Showing while not focusable, then applying immersive flags before focus is restored,
            // keeps the dialog from bringing back the system bars. Focus is re-enabled afterwards
            // so the page and buttons take input. Without a window the dialog is not shown at all.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            MidUtils.fullScreenImmersive(window.getDecorView());
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            setOnGlobalLayoutListener(window);
        }
    }

    private void setOnGlobalLayoutListener(final Window window) {
        // Re-applies immersive mode on every layout pass of the root, such as when the overlay
        // replaces the panel. Each show call adds another listener, and none is ever removed.
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                MidUtils.fullScreenImmersive(window.getDecorView());
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });
    }

    private void addView(Context context, boolean isOnlyWebView) {
        createView(context, isOnlyWebView);
        mRootLayout.addView(view);
        // Back presses and outside taps cannot close it; only the agree path (after its checks
        // pass) and the disagree path call dismiss.
        setCancelable(false);
    }

    private void createView(Context context, boolean isOnlyWebView) {
        if (isOnlyWebView) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.HORIZONTAL);
            FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(linearLayoutParams);
            IMidWebView midWebView = new MidWebView(view);
            // Keeps the container far off-screen until the page finishes loading; onPageFinished
            // moves it back after a delay.
            view.setLeft(-3000);
            view.setTop(-3000);
            midWebView.setWebViewRect(0, 0, -1, -1);
            setWebViewCallback(midWebView);
            return;
        }

        view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        // The children fit the 330 by 310 dp panel: 14 dp margin plus 30 dp title, 210 dp page and
        // a 50 dp button row (10 dp margin plus 40 dp) add up to 304 dp.
        FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(dip2px(330), dip2px(310));
        view.setLayoutParams(linearLayoutParams);
        // The corner radius goes to GradientDrawable in raw pixels, not through dip2px like the
        // sizes.
        view.setBackground(generateDrable(0xFFFFFFFF, 20));

        addTitle();
        addTextWebView(context, dip2px(210));
        addBottomBtn();
    }

    private void addTitle() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(30));
        layoutParams.setMargins(dip2px(14), dip2px(14), dip2px(14), 0);
        TextView textView = new TextView(getContext());
        textView.setTextColor(0xFF000000);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setText("个人信息保护指引");
        textView.setGravity(Gravity.CENTER);
        view.addView(textView, layoutParams);
    }

    private void addTextWebView(Context context, int height) {
        LinearLayout linearLayout = new LinearLayout(context);
        view.addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        IMidWebView midWebView = MidSdk.WebView.create(linearLayout);
        setWebViewCallback(midWebView);
    }

    private void setWebViewCallback(IMidWebView midWebView) {
        // Both modes register the same command callback and load tracking, so either kind of page
        // can agree or disagree.
        midWebView.setJavascriptInterfaceScheme(COMMAND_SCHEME, mCommandJsSchemeCallback);
        midWebView.setPageLoadCallback(mPageLoadCallback);
        // A null or empty protocol URL falls back to the configured agreement tips page, or to an
        // empty URL without a config.
        if (TextUtils.isEmpty(mProtocol.getProtocolUrl())) {
            MidConfig config = MidConfigBuilder.getBuilder().config();
            midWebView.loadUrl(config == null ? "" : config.agreementTipsUrl);
        } else {
            midWebView.loadUrl(mProtocol.getProtocolUrl());
        }
    }

    private void addBottomBtn() {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setGravity(Gravity.CENTER);
        view.addView(relativeLayout);

        // The row fills the panel width, so with 30 dp side margins and 120 dp buttons the 330 dp
        // panel leaves 30 dp between the two buttons.
        RelativeLayout.LayoutParams layoutParamsOK = new RelativeLayout.LayoutParams(dip2px(120), dip2px(40));
        layoutParamsOK.leftMargin = dip2px(30);
        layoutParamsOK.topMargin = dip2px(10);
        layoutParamsOK.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsOK.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        TextView textViewOK = new TextView(getContext());
        textViewOK.setText("同意");
        textViewOK.setGravity(Gravity.CENTER);
        textViewOK.setTextColor(0xFFFFFFFF);
        // A translucent red shows while pressed and an opaque red otherwise.
        textViewOK.setBackground(generateSeletor(generateDrable(0x55EF0707, 10), generateDrable(0xFFEF0707, 10)));
        textViewOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgree();
            }
        });

        relativeLayout.addView(textViewOK, layoutParamsOK);

        RelativeLayout.LayoutParams layoutParamsNO = new RelativeLayout.LayoutParams(dip2px(120), dip2px(40));
        layoutParamsNO.rightMargin = dip2px(30);
        layoutParamsNO.topMargin = dip2px(10);
        layoutParamsNO.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsNO.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        TextView textViewNO = new TextView(getContext());
        textViewNO.setText("不同意");
        textViewNO.setGravity(Gravity.CENTER);
        textViewNO.setTextColor(0xFFFFFFFF);
        // A light grey shows while pressed and a darker grey otherwise.
        textViewNO.setBackground(generateSeletor(generateDrable(0xDCDCDCDC, 10), generateDrable(0x9E9E9E9E, 10)));
        textViewNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDisagree();
            }
        });

        relativeLayout.addView(textViewNO, layoutParamsNO);
    }

    /**
     * Shared by the Agree button and the protocol.agree command. The checks run in order, so an
     * unloaded page is reported even when the box is also unchecked.
     */
    private void onAgree() {
        if (!isPageFinished) {
            showToast("请先阅读协议内容");
            return;
        }

        if (!isSelectBox) {
            showToast("请先勾选同意协议后再进行此操作");
            return;
        }

        // Stored before dismissing and notifying, so the next check in MidProtocol reads zero and
        // skips the dialog.
        MidCache.putSharedInt(MidCache.IS_AGREEMENT_KEY, 0);
        dismiss();
        if (mProtocol.getCallback() != null) {
            mProtocol.getCallback().onAgree();
        }
    }

    private void onDisagree() {
        // The stored agreement value is left unchanged, so a later check shows the dialog again.
        dismiss();
        if (mProtocol.getCallback() != null) {
            mProtocol.getCallback().onDisagree();
        }
    }

    private void showProtocolWebView(Context context, String url) {
        // Built lazily on the first request and reused, so later opens only swap views and load a
        // new URL.
        if (mLinearLayoutWebView == null || mWebView == null) {
            createWebView(context);
        }
        // Removing the panel hides the agree buttons until the close icon puts it back. The URL,
        // including a null one from open.url, goes to the web view unchanged.
        mRootLayout.removeAllViews();
        mRootLayout.addView(mLinearLayoutWebView);
        mWebView.loadUrl(url);
    }

    /**
     * 创建WebView
     */
    private void createWebView(Context context) {
        mLinearLayoutWebView = new LinearLayout(context);
        mLinearLayoutWebView.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLinearLayoutWebView.setLayoutParams(layoutParams);
        mLinearLayoutWebView.setBackgroundColor(0xFFFFFFFF);

        mWebView = new MidWebView(mLinearLayoutWebView);

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(ResourceManager.getGlobal(context).getDrawable("close.png"));//设置imageView的图片，除了setImageResource(id)之外，还可以通过如setImageIcon,setImageURI,setImageDrawable等设置
        // The overlay is left in place and only detached, so reopening it reuses the same web
        // view.
        imageView.setOnClickListener(new View.OnClickListener() {//点击关闭按钮，回到协议弹窗界面
            @Override
            public void onClick(View v) {
                mRootLayout.removeAllViews();
                mRootLayout.addView(view);
            }
        });
        LinearLayout.LayoutParams layoutParamsToTipView = new LinearLayout.LayoutParams(dip2px(20), dip2px(20));
        // The negative 40 dp left margin moves the 20 dp icon left of where the horizontal layout
        // would otherwise place it.
        layoutParamsToTipView.leftMargin = -dip2px(40);
        layoutParamsToTipView.topMargin = dip2px(20);
        mLinearLayoutWebView.addView(imageView, layoutParamsToTipView);
    }

    private int dip2px(float dpValue) {
        // Rounds to the nearest pixel: 330 dp at density 2.75 gives 907.5 + 0.5, which truncates
        // to 908 px.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private static StateListDrawable generateSeletor(Drawable pressed, Drawable unpressed) {
        // Order matters: the first matching state set wins and the empty set matches every state,
        // so the pressed entry must be added first.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, unpressed);
        return drawable;
    }

    private static GradientDrawable generateDrable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private void showToast(CharSequence chars) {
        Toast toast = Toast.makeText(getContext(), chars, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Used by open.agreement; without a config it returns an empty string, which is still loaded
     * into the overlay.
     */
    private String getAgreementUrl() {
        MidConfig config = MidConfigBuilder.getBuilder().config();
        if (config != null) {
            return config.protocol;
        }
        return "";
    }
}
