/*
 * Shared base of the SDK screens. Subclasses call initActivity after setContentView, and they set
 * progressLayout when they have a loading overlay so that hideLoading can clear it.
 */
package com.privirix.qcsdk.abroad.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.privirix.qcsdk.util.ActivityUtil;

/**
 * Base of the SDK's screens: full screen, a loading overlay, and a shared tap guard.
 */
public abstract class QCBaseActivity extends Activity {

    /** Time of the last accepted tap, shared by all SDK screens. */
    public static long lastClickTime = 0;
    /** The loading overlay, when the screen has one. */
    public View progressLayout;
    public View contentView;

    public void initActivity() {
        ActivityUtil.fullScreenMode(this);
        ActivityUtil.adjustCutout(this);
    }

    /** A tap beside the fields hides the keyboard. */
    public void onClickBlank(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus, and then there is no keyboard window to
        // hide.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void hideLoading() {
        // For screens that never set an overlay, progressLayout stays null and this does nothing.
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }
}
