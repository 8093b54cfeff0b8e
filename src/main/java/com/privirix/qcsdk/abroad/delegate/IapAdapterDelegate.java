package com.privirix.qcsdk.abroad.delegate;

import android.app.Activity;
import android.util.Log;

import com.privirix.qcsdk.secure.LoginInfo;

import org.json.JSONObject;

/**
 * The store adapter: told of each login, and asked to check the purchases not yet finished.
 */
public class IapAdapterDelegate {
    private static final IapAdapterDelegate instance = new IapAdapterDelegate();
    private LoginInfo user;

    public static IapAdapterDelegate getInstance() {
        return instance;
    }

    public synchronized void onLoginSuccess(LoginInfo user) {
        this.user = user;
    }

    public void queryPurchasesUpdate(Activity activity, JSONObject params, String storeChannel) {
        Log.i("IapAdapterDelegate", "query purchases of " + (user == null ? null : user.userId) + " on " + storeChannel);
    }
}
