/*
 * Runnable that hides the loading indicator of the current activity if it is a QCBaseActivity. If
 * the qc_language_change preference holds a non-empty value, it re-applies the app's saved
 * language. It then shows the localized unknown-login-error toast.
 */
package com.privirix.qcsdk.secure;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

public class LanguageRefreshTask implements Runnable {
    public LanguageRefreshTask(SdkBootstrap bootstrap) {
    }

    @Override
    public void run() {
        Activity activity = ActivityUtil.getCurrentActivity();
        if (activity instanceof QCBaseActivity) {
            ((QCBaseActivity) activity).hideLoading();
        }
        // Re-apply the chosen app language if one was set
        if (!TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(ActivityUtil.getAppContext()).getString("qc_language_change", ""))) {
            AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), AppLanguageUtils.getAppLanguage(ActivityUtil.getAppContext()));
        }
        // The toast is shown whether or not the language was re-applied, and only after that step.
        ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_sdk_msg_fb_login_unknown_err_msg, "qc_sdk_msg_fb_login_unknown_err_msg"));
    }
}
