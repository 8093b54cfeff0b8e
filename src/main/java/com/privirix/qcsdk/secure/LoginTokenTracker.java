/*
 * Facebook access-token tracker that logs the SDK account out through the owner's login callback.
 * It does so when the current token becomes null or empty, unless the owning LoginController is in
 * the middle of a login.
 */
package com.privirix.qcsdk.secure;

import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

public class LoginTokenTracker extends AccessTokenTracker {
    public final LoginController owner;

    public LoginTokenTracker(LoginController owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        if (currentAccessToken == null || TextUtils.isEmpty(currentAccessToken.getToken())) {
            if (!owner.isLoggingIn) {
                AccountManager.instance.logout(owner.loginCallback);
            }
        }
    }
}
