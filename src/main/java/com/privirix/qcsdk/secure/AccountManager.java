/*
 * Holds the session in loginInfo. Guest login, account login and bind each build a LoginInfo and
 * pass it to send, which posts through SdkConfig.request. When the answer carries data, send fills
 * the info, makes it the session under the lock and runs LoginSuccessTask. Otherwise it clears
 * SdkConfig.loginInProgress and reports to LoginEventDispatcher on the UI thread. register only
 * asks the server and hands the outcome to the screen, and logout clears the session only on a
 * successful answer.
 */
package com.privirix.qcsdk.secure;

import android.app.Activity;
import android.text.TextUtils;

import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.abroad.activity.RegisterActivity;
import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * The account session: logs in (guest, account), registers and binds emails, logs out.
 */
public class AccountManager {

    public static final AccountManager instance = new AccountManager();

    /**
     * Entries compare by phone alone and accounts by account alone, so contains and remove treat
     * the same account with another password as equal.
     */
    public final List<PhoneEntry> phoneEntries = new ArrayList<>();
    public final List<AccountEntry> accountEntries = new ArrayList<>();
    /** The account logged in now, else null. */
    public LoginInfo loginInfo;

    /**
     * An inner (non-static) class, so code outside AccountManager creates entries through
     * AccountManager.instance.
     */
    public class PhoneEntry {
        public final String phone;

        public PhoneEntry(String phone) {
            this.phone = phone;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PhoneEntry && Objects.equals(phone, ((PhoneEntry) o).phone);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(phone);
        }
    }

    public class AccountEntry {
        public final String account;
        public final String password;

        public AccountEntry(String account, String password) {
            this.account = account;
            this.password = password;
        }

        @Override
        public boolean equals(Object o) {
            // The password does not take part in equality.
            return o instanceof AccountEntry && Objects.equals(account, ((AccountEntry) o).account);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(account);
        }
    }

    /**
     * Synchronized like every write to loginInfo, so readers see a session only after send has
     * filled it in.
     */
    public synchronized LoginInfo.LoginType getCurrentLoginType() {
        return loginInfo == null ? LoginInfo.LoginType.None : loginInfo.type;
    }

    public synchronized String getJwt() {
        // Empty when no one is logged in; the "jwt" parameter is still sent, just empty.
        return loginInfo == null ? "" : loginInfo.token;
    }

    public JSONObject toJson(LoginInfo info) {
        JSONObject json = new JSONObject();
        // A null info gives an empty object. A null account or userId leaves that key out, because
        // JSONObject.put removes a key whose value is null.
        if (info != null) {
            try {
                json.put("account", info.account);
                json.put("userId", info.userId);
                json.put("loginType", info.type.name());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /** What the game gets of a login. */
    public JSONObject buildLoginResult(LoginInfo info) {
        // info must not be null: toJson accepts null, but the next line reads info.token.
        JSONObject json = toJson(info);
        try {
            json.put("token", info.token);
            json.put("isNew", info.isNew);
            json.put("createdAt", info.createdAt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** This device's id: its Android id, else one made once and kept. */
    private static String deviceId() {
        // Prefers the Android id. If it is empty, a random UUID is saved on first use and read
        // back afterwards, so one install keeps the same id until its storage is cleared.
        String id = DeviceInfo.getAndroidId(ActivityUtil.getAppContext());
        if (TextUtils.isEmpty(id)) {
            id = EncryptedPreferences.getString("", "device_id");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                EncryptedPreferences.putString("", "device_id", id);
            }
        }
        return id;
    }

    public void guestLogin(Activity activity) {
        LoginInfo info = new LoginInfo();
        // A guest has no account yet; send copies the account from the server's answer.
        info.type = LoginInfo.LoginType.Guest;
        Map<String, Object> params = new HashMap<>();
        params.put("device_id", deviceId());
        send("/v1/account/guest", params, info, activity);
    }

    public void login(Activity activity, String account, String password) {
        accountLogin(activity, "/v1/account/login", account, password);
    }

    /** Binds the guest logged in now to an existing account, which is then logged in. */
    public void bind(Activity activity, String account, String password) {
        accountLogin(activity, "/v1/account/bind", account, password);
    }

    private void accountLogin(Activity activity, String path, String account, String password) {
        LoginInfo info = new LoginInfo();
        info.type = LoginInfo.LoginType.Normal;
        info.account = account;
        info.password = password;
        info.remember = true;
        info.savePassword = true;
        Map<String, Object> params = new HashMap<>();
        // The current token goes with every account login; for bind it is the only value sent that
        // carries the current session.
        params.put("jwt", getJwt());
        params.put("account", account);
        params.put("password", password);
        send(path, params, info, activity);
    }

    private void send(String path, Map<String, Object> params, final LoginInfo info, final Activity activity) {
        // Set before the request. It is cleared here only on failure, and the success path leaves
        // it as it is.
        SdkConfig.loginInProgress = true;
        SdkConfig.request(path, params, new Callback<JSONObject>() {
            @Override
            public void onResult(JSONObject answer) {
                // No data object counts as failure. The code comes from the answer, or is -1 when
                // there is no answer at all.
                JSONObject data = SdkConfig.dataOf(answer);
                if (data == null) {
                    SdkConfig.loginInProgress = false;
                    final String msg = SdkConfig.messageOf(answer);
                    ActivityUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only SDK screens get their overlay hidden and a toast; a plain game
                            // activity only hears of the failure through the dispatcher.
                            if (activity instanceof QCBaseActivity) {
                                ((QCBaseActivity) activity).hideLoading();
                                ActivityUtil.showToast(msg);
                            }
                            LoginEventDispatcher.getInstance().onLoginFailed(answer == null ? -1 : answer.optInt("code"), msg);
                        }
                    });
                    return;
                }
                // The fields are filled before the session is swapped, all under the manager lock,
                // so getJwt and getCurrentLoginType never see a half-filled info.
                synchronized (AccountManager.this) {
                    info.userId = data.optString("userId");
                    info.token = data.optString("token");
                    info.createdAt = data.optString("created_at");
                    info.isNew = data.optBoolean("is_new");
                    // Account logins keep the typed account, and a guest takes the one the server
                    // returns.
                    if (info.account == null) {
                        info.account = data.optString("account");
                    }
                    loginInfo = info;
                }
                // Runs on the thread that delivered the answer, after the lock is released.
                new LoginSuccessTask(AccountManager.this, info, activity).run();
            }
        });
    }

    /**
     * Registers the email of user with the code sent to it; in modes 2 and 3 the guest logged in
     * now is bound to it. The screen is told of success, or hides its loading and says why.
     */
    public void register(final RegisterActivity act, int mode, String code, String realName, String idCardNo, String birthday,
                         String address, String phone, String email, String idCardDate, String idCardOrgan, final LoginInfo user) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", user.account);
        params.put("password", user.password);
        params.put("code", code);
        params.put("mode", mode);
        // The current token is sent only when user.isBind is set, so a plain registration carries
        // no session.
        if (user.isBind) {
            params.put("jwt", getJwt());
        }
        // Names pair with values by index. A null value leaves its key out of the request, while
        // an empty string is still sent.
        String[] names = {"real_name", "id_card_no", "birthday", "address", "phone", "contact_email", "id_card_date", "id_card_organ"};
        String[] values = {realName, idCardNo, birthday, address, phone, email, idCardDate, idCardOrgan};
        for (int i = 0; i < names.length; i++) {
            if (values[i] != null) {
                params.put(names[i], values[i]);
            }
        }
        SdkConfig.request("/v1/account/register", params, new Callback<JSONObject>() {
            @Override
            public void onResult(final JSONObject answer) {
                // Both outcomes touch the screen's views, so they run on the UI thread.
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SdkConfig.isSuccess(answer)) {
                            act.onRegisterSuccess(user.account, user.password);
                        } else {
                            act.hideLoading();
                            ActivityUtil.showToast(SdkConfig.messageOf(answer));
                        }
                    }
                });
            }
        });
    }

    /** Ends the session at the server; the callback gets the answer, or null. */
    public void logout(final Callback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("jwt", getJwt());
        SdkConfig.request("/v1/account/logout", params, new Callback<JSONObject>() {
            @Override
            public void onResult(JSONObject answer) {
                // A failed or missing answer keeps the session, so getJwt still returns the old
                // token.
                if (SdkConfig.isSuccess(answer)) {
                    synchronized (AccountManager.this) {
                        loginInfo = null;
                    }
                }
                callback.onResult(answer);
            }
        });
    }
}
