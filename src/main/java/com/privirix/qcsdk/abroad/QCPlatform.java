/*
 * Front door the game calls into; one eagerly built instance holds the activity that every later
 * call uses as its host. The expected order is onAppCreate from the Application, then init with
 * the game activity, then login, pay and the screens. init and onResume set the activity, and
 * onExit clears it. Login and account screens go to AccountManager and RegisterActivity, and
 * purchases go to IapAdapterDelegate and then BillingManager. When the register screen returns,
 * onActivityResult logs in the account it created.
 */
package com.privirix.qcsdk.abroad;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.privirix.qcsdk.abroad.activity.RegisterActivity;
import com.privirix.qcsdk.abroad.delegate.FirebaseAnalyticsDelegate;
import com.privirix.qcsdk.abroad.delegate.IapAdapterDelegate;
import com.privirix.qcsdk.abroad.delegate.PushDelegate;
import com.privirix.qcsdk.secure.AccountManager;
import com.privirix.qcsdk.secure.Callback;
import com.privirix.qcsdk.secure.EncryptedPreferences;
import com.privirix.qcsdk.secure.SdkConfig;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * Overseas channel SDK facade.
 */
public class QCPlatform {

    /** Request code of the register and bind screen. */
    public static final int REQUEST_REGISTER = 0x5201;
    /** Request code of the notification permission; the game logs in once it is answered. */
    public static final int REQUEST_NOTIFICATION = 1024;

    private static final QCPlatform instance = new QCPlatform();
    /**
     * Host for every call below; it is null before init and after onExit, and that null is passed
     * on as it is.
     */
    private Activity activity;

    private QCPlatform() {
    }

    public static QCPlatform getInstance() {
        return instance;
    }

    /**
     * ActivityUtil.init comes first because later code, such as the billing client and the device
     * id, reads the app context from ActivityUtil. Each delegate registers its channels before it
     * is initialised, because init only reaches the adapters already registered.
     */
    public void onAppCreate(Application app) {
        ActivityUtil.init(app);
        FirebaseAnalyticsDelegate.getInstance().registerServiceImpls();
        FirebaseAnalyticsDelegate.getInstance().init(app);
        PushDelegate.getInstance().registerServiceImpls();
        PushDelegate.getInstance().onAppCreate(app);
    }

    /**
     * Starts the SDK for the game activity.
     */
    public void init(Activity activity) {
        this.activity = activity;
        PushDelegate.getInstance().init(activity);
        // Only Android 13 and later have a runtime notification permission; the answer comes back
        // to the activity's onRequestPermissionsResult under REQUEST_NOTIFICATION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION);
        }
    }

    /**
     * Logs in with the account the last login saved, else as a guest. The outcome goes to
     * LoginEventDispatcher.
     */
    public void login() {
        // Any saved type other than "account", including none on a first run, falls back to a
        // guest login.
        String type = EncryptedPreferences.getString("", "last_acct_type");
        if ("account".equals(type)) {
            AccountManager.instance.login(activity, EncryptedPreferences.getString("", "last_acct"),
                    EncryptedPreferences.getString("", "last_password"));
        } else {
            AccountManager.instance.guestLogin(activity);
        }
    }

    /**
     * AccountManager clears the session only when the server answers with success; the callback
     * gets the answer in every case.
     */
    public void logout(Callback<JSONObject> callback) {
        AccountManager.instance.logout(callback);
    }

    /** Registers an email and binds the guest to it (mode 2); the account is then logged in. */
    public void bindAccount() {
        // The screen's result comes back through onActivityResult under REQUEST_REGISTER, which
        // logs in the account the screen returns.
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra("mode", 2);
        ActivityUtil.start(activity, intent, REQUEST_REGISTER);
    }

    /** The account screen of the account logged in now: bind an email to it (mode 3). */
    public void showAccountCenter() {
        // The same path as bindAccount; only the mode extra differs, and RegisterActivity reads
        // it.
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra("mode", 3);
        ActivityUtil.start(activity, intent, REQUEST_REGISTER);
    }

    /** The service agreement, by the rule of the register screen's link. */
    public void showServiceAgreement() {
        // Values cached under SdkConfig.AGREEMENT_CACHE win, and each missing value falls back on
        // its own, so a cached name can pair with a default URL.
        String url = EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_service_url");
        String name = EncryptedPreferences.getString(SdkConfig.AGREEMENT_CACHE, "agreement_service_name");
        if (TextUtils.isEmpty(url)) {
            // The default URL depends on the qc_is_tw_special_edition resource: "3" picks
            // SdkConfig.TAIWAN_SERVICE_URL, and anything else builds a page path from the current
            // app language.
            url = "3".equals(ActivityUtil.getString(activity, "qc_is_tw_special_edition")) ? SdkConfig.TAIWAN_SERVICE_URL
                    : String.format(Locale.getDefault(), "https://law.gamestudio.example/%s/service_agreement.html", AppLanguageUtils.getCurAppLanguage());
        }
        if (TextUtils.isEmpty(name)) {
            // The localized resource string is looked up, with its resource name given as the key
            // to fall back on.
            name = ActivityUtil.getLocalizedString(activity, R.string.qc_sdk_protocol_service, "qc_sdk_protocol_service");
        }
        ActivityUtil.openWebView(url, name, activity);
    }

    /** Buys the product of the game's order; the callback gets 0 when paid, else -1. */
    public void pay(String productId, String orderId, Callback<Integer> callback) {
        IapAdapterDelegate.getInstance().pay(activity, productId, orderId, callback);
    }

    /** The prices of the products; null when the store can't be asked. */
    public void queryProducts(List<String> productIds, Callback<JSONObject> callback) {
        IapAdapterDelegate.getInstance().queryProducts(productIds, callback);
    }

    /**
     * Returns base unchanged; the game calls it from its own attachBaseContext.
     */
    public Context attachBaseContext(Context base) {
        return base;
    }

    public void onResume(Activity activity) {
        // The activity is captured again, so calls after a resume use the one now in front.
        this.activity = activity;
        PushDelegate.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        PushDelegate.getInstance().onPause(activity);
    }

    /** An account registered on the register screen is logged in. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result that carries data logs in; the account and password are read
        // from the "account" and "password" extras.
        if (requestCode == REQUEST_REGISTER && resultCode == Activity.RESULT_OK && data != null) {
            AccountManager.instance.login(activity, data.getStringExtra("account"), data.getStringExtra("password"));
        }
    }

    public void onExit() {
        // Drops the host reference, so later calls that need an activity pass null.
        activity = null;
    }
}
