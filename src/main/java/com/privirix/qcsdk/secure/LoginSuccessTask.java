/*
 * Follow-up work after a successful login, all run inside one UI-thread task. In order, it clears
 * the login-in-progress flag and moves the remembered phone or account entry to the end of its
 * list. It then persists the last login type through EncryptedPreferences, notifies the IAP
 * delegate for the known store channels, hides loading and finishes all activities. Next it hands
 * user info to the service chat delegate, binds Play Games clients, and finally reports the login
 * result and queries purchases. It reads both the LoginInfo passed in and AccountManager's own
 * loginInfo, so the latter must already describe the new session.
 */
package com.privirix.qcsdk.secure;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayGames;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.abroad.delegate.IapAdapterDelegate;
import com.privirix.qcsdk.abroad.delegate.ServiceChatDelegate;
import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSuccessTask implements Runnable {
    public final AccountManager accountManager;
    public final LoginInfo loginData;
    public final Activity activity;

    public LoginSuccessTask(AccountManager accountManager, LoginInfo loginData, Activity activity) {
        this.accountManager = accountManager;
        this.loginData = loginData;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Everything is wrapped in runOnUIThread, so list changes, activity finishing and UI calls
        // are issued from the UI-thread task whatever thread calls run().
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before any other step, so the flag is reset even if a later step throws.
                SdkConfig.loginInProgress = false;
                LoginInfo info = loginData;
                // Move the remembered account to the end of its saved list
                if (info.type == LoginInfo.LoginType.PhoneSMS) {
                    if (info.remember) {
                        AccountManager.PhoneEntry entry = accountManager.new PhoneEntry(info.phone);
                        // List.remove(Object) matches by equals, so remove followed by add moves
                        // an equal existing entry to the end instead of duplicating it; the most
                        // recent login ends up last.
                        accountManager.phoneEntries.remove(entry);
                        accountManager.phoneEntries.add(entry);
                    }
                } else {
                    if (info.type == LoginInfo.LoginType.Normal && info.remember) {
                        // When savePassword is off, the account is remembered with an empty
                        // password.
                        String password = info.savePassword ? info.password : "";
                        AccountManager.AccountEntry entry = accountManager.new AccountEntry(info.account, password);
                        accountManager.accountEntries.remove(entry);
                        accountManager.accountEntries.add(entry);
                    }
                }

                // Branches on AccountManager's current login type, not on info.type. Only Normal
                // stores the real account and password; every other handled type fills last_acct
                // and last_password with AppSigner.randomString output (8 and 16 as the first
                // argument).
                switch (accountManager.getCurrentLoginType()) {
                    case None:
                        EncryptedPreferences.putString("", "last_acct_type", "none");
                        EncryptedPreferences.putString("", "last_login_type", "none");
                        EncryptedPreferences.putString("", "last_acct", AppSigner.randomString(8, ""));
                        EncryptedPreferences.putString("", "last_password", AppSigner.randomString(16, ""));
                        break;
                    case Normal:
                        EncryptedPreferences.putString("", "last_acct_type", "account");
                        EncryptedPreferences.putString("", "last_login_type", "account");
                        EncryptedPreferences.putString("", "last_acct", accountManager.loginInfo.account);
                        EncryptedPreferences.putString("", "last_password", accountManager.loginInfo.password);
                        break;
                    case Guest:
                        EncryptedPreferences.putString("", "last_acct_type", "guest");
                        EncryptedPreferences.putString("", "last_login_type", "guest");
                        EncryptedPreferences.putString("", "last_acct", AppSigner.randomString(8, ""));
                        EncryptedPreferences.putString("", "last_password", AppSigner.randomString(16, ""));
                        break;
                    case Google:
                        EncryptedPreferences.putString("", "last_acct_type", "google");
                        EncryptedPreferences.putString("", "last_login_type", "google");
                        EncryptedPreferences.putString("", "last_acct", AppSigner.randomString(8, ""));
                        EncryptedPreferences.putString("", "last_password", AppSigner.randomString(16, ""));
                        break;
                    case GoogleGame:
                        EncryptedPreferences.putString("", "last_acct_type", "google_game");
                        EncryptedPreferences.putString("", "last_login_type", "google_game");
                        EncryptedPreferences.putString("", "last_acct", AppSigner.randomString(8, ""));
                        EncryptedPreferences.putString("", "last_password", AppSigner.randomString(16, ""));
                        break;
                    case Amazon:
                        EncryptedPreferences.putString("", "last_acct_type", "amazon");
                        EncryptedPreferences.putString("", "last_login_type", "amazon");
                        EncryptedPreferences.putString("", "last_acct", AppSigner.randomString(8, ""));
                        EncryptedPreferences.putString("", "last_password", AppSigner.randomString(16, ""));
                        break;
                    case Other:
                        EncryptedPreferences.putString("", "last_acct_type", "");
                        EncryptedPreferences.putString("", "last_login_type", "");
                        EncryptedPreferences.putString("", "last_acct", AppSigner.randomString(8, ""));
                        EncryptedPreferences.putString("", "last_password", AppSigner.randomString(16, ""));
                        break;
                    case Facebook:
                        EncryptedPreferences.putString("", "last_acct_type", "facebook");
                        EncryptedPreferences.putString("", "last_login_type", "facebook");
                        EncryptedPreferences.putString("", "last_acct", AppSigner.randomString(8, ""));
                        EncryptedPreferences.putString("", "last_password", AppSigner.randomString(16, ""));
                        break;
                    case Twitter:
                        EncryptedPreferences.putString("", "last_acct_type", "twitter");
                        EncryptedPreferences.putString("", "last_login_type", "twitter");
                        EncryptedPreferences.putString("", "last_acct", AppSigner.randomString(8, ""));
                        EncryptedPreferences.putString("", "last_password", AppSigner.randomString(16, ""));
                        break;
                    case PhoneSMS:
                        EncryptedPreferences.putString("", "last_acct_type", "sms");
                        EncryptedPreferences.putString("", "last_login_type", "sms");
                        EncryptedPreferences.putString("", "last_acct", AppSigner.randomString(8, ""));
                        EncryptedPreferences.putString("", "last_password", AppSigner.randomString(16, ""));
                        break;
                    // The platform is read under the accountManager lock before each write; the
                    // two reads are separate, so each value is taken at its own moment.
                    case Platform: {
                        String platform;
                        synchronized (accountManager) {
                            platform = accountManager.loginInfo.platform;
                        }
                        EncryptedPreferences.putString("", "last_acct_type", platform);
                        synchronized (accountManager) {
                            platform = accountManager.loginInfo.platform;
                        }
                        EncryptedPreferences.putString("", "last_login_type", platform);
                        EncryptedPreferences.putString("", "last_acct", AppSigner.randomString(8, ""));
                        EncryptedPreferences.putString("", "last_password", AppSigner.randomString(16, ""));
                        break;
                    }
                    // Types not listed write nothing here, so earlier last_* values stay on disk.
                    default:
                        break;
                }

                // The amazon channel and the listed channels notify the IAP delegate of the login;
                // any other channel skips it.
                if ("amazon".equals(SdkConfig.storeChannel)) {
                    IapAdapterDelegate.getInstance().onLoginSuccess(loginData);
                } else if ("".equals(SdkConfig.storeChannel) || "onestore".equals(SdkConfig.storeChannel) || "samsungstore".equals(SdkConfig.storeChannel) || "google".equals(SdkConfig.storeChannel)) {
                    Log.i("queryAccountInfo","onLoginSuccess");
                    IapAdapterDelegate.getInstance().onLoginSuccess(loginData);
                } else if (loginData != null && loginData.type != LoginInfo.LoginType.None) {
                    // Other store channels get no login notification here
                }

                // Hides loading on the activity given to the constructor as a separate UI-thread
                // task; finishAll() is called right after it is queued.
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity instanceof QCBaseActivity) ((QCBaseActivity) activity).hideLoading();
                    }
                });
                ActivityUtil.finishAll();

                // User info goes to the chat delegate only when a session exists. isGuest is "YES"
                // for guest logins.
                if (AccountManager.instance.getCurrentLoginType() != LoginInfo.LoginType.None) {
                    JSONObject userInfoMap = new JSONObject();
                    try {
                        userInfoMap.put("isGuest", (AccountManager.instance.getCurrentLoginType() == LoginInfo.LoginType.Guest ? "YES" : ""));
                        userInfoMap.put("", "3.8.12.1");
                        userInfoMap.put("", "" + ActivityUtil.getVersionName(ActivityUtil.getAppContext()));
                        userInfoMap.put("userId", accountManager.loginInfo.userId);
                        userInfoMap.put("token", accountManager.loginInfo.token);
                        userInfoMap.put("created_at", accountManager.loginInfo.createdAt);
                        userInfoMap.put("is_new", accountManager.loginInfo.isNew);
                        userInfoMap.put("gemeId", ActivityUtil.getQcGameID());

                        ServiceChatDelegate.getInstance().setUserInfo(userInfoMap);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Any failure while building or sending the user info is printed, and the
                        // remaining steps still run.
                        e.printStackTrace();
                    }
                }

                // Init achievement client
                GameServicesHolder gameServicesHolder = GameServicesHolder.instance;
                // Play Games clients are created only when game services are enabled and the last
                // signed-in Google account holds the games-lite scope; otherwise the holder's
                // clients are left as they were.
                if (GameServiceState.getInstance().isEnabled()) {
                    Log.d("GGame", "init achievement client");
                    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(ActivityUtil.getAppContext());
                    if (!GoogleSignIn.hasPermissions(account, Games.SCOPE_GAMES_LITE)) {
                        Log.w("GGame", "Game Permission not granted");
                    } else {
                        // Both clients are bound to the activity passed to the constructor.
                        gameServicesHolder.achievementsClient = PlayGames.getAchievementsClient(activity);
                        gameServicesHolder.leaderboardsClient = PlayGames.getLeaderboardsClient(activity);
                    }
                }

                // The login result is reported only after persistence and delegate updates.
                // Purchases are then queried for the current store channel with an empty JSON
                // object.
                LoginEventDispatcher.getInstance().onLoginSuccess(accountManager.buildLoginResult(accountManager.loginInfo));
                IapAdapterDelegate.getInstance().queryPurchasesUpdate(activity, new JSONObject(), SdkConfig.storeChannel);
            }
        });

    }
}
