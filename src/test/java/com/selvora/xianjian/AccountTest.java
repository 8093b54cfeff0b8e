/*
 * Robolectric tests that drive the launched app through a Host helper. Host types into and clicks
 * views by id or text, invokes Unity-side calls by name, records messages sent to Unity and runs a
 * local server that hands out email codes. Each test starts from a fresh Host already logged in as
 * a guest. It then checks the screen on top, the toasts, the Unity messages and the static
 * AccountManager state. Login state and SdkConfig are static, so tests that change them clear or
 * restore them.
 */
package com.selvora.xianjian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.privirix.qcsdk.abroad.activity.BindAccountActivity;
import com.privirix.qcsdk.abroad.activity.RealNameActivity;
import com.privirix.qcsdk.abroad.activity.RegisterActivity;
import com.privirix.qcsdk.secure.AccountManager;
import com.privirix.qcsdk.secure.DebugPreferences;
import com.privirix.qcsdk.secure.EncryptedPreferences;
import com.privirix.qcsdk.secure.HttpClient;
import com.privirix.qcsdk.secure.HttpWrapper;
import com.privirix.qcsdk.secure.LoginInfo;
import com.privirix.qcsdk.secure.SdkConfig;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;
import com.tellelix.common.MidCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** J4 login, J5 register or bind an email (and the code button's countdown), J6 logout: through the launched app and the local servers. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Host host;

    @Before
    public void launch() {
        // Output lines from the app are discarded here; launchLoggedIn must report success before
        // any test body runs.
        host = new Host(line -> { });
        assertTrue(host.launchLoggedIn());
    }

    private static String newEmail() {
        // Eight hex characters from a random UUID give each test an unused address, so
        // registrations do not collide.
        return "p" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Opens the register screen as the guest's bind offer does. */
    private void openBind() {
        host.invoke("Recharge", "{\"UserId\":\"1\",\"ProductId\":\"p1\",\"Price\":6}");
        assertTrue(host.click("绑定账号"));
        assertTrue(host.top() instanceof RegisterActivity);
    }

    /**
     * Submits the register form, then waits until the progress overlay is gone or hidden, so the
     * caller's assertions see the finished request. A null code leaves the code field untouched,
     * and tick clicks the agreement box, which toggles it.
     */
    private void fillRegister(String email, String code, String password, boolean tick) {
        host.type("input_account2", email);
        if (code != null) {
            host.type("input_security_code2", code);
        }
        host.type("input_password2", password);
        if (tick) {
            host.click("check_box_protocol");
        }
        host.click("btn_submit");
        host.waitFor(() -> host.find("progress_rLayout") == null || host.find("progress_rLayout").getVisibility() != View.VISIBLE);
    }

    @Test
    public void firstLaunchLogsInAsGuest() {
        String login = host.lastUnity("\"Login\"");
        assertNotNull(host.lastUnity("\"Devices\""));
        // (?s) lets .* span line breaks in the message; the token must be g followed by 32
        // lowercase hex digits.
        assertTrue(login.matches("(?s).*\"token\": \"g[0-9a-f]{32}\".*"));
        assertTrue(login.contains("\"gunFuNum\": 0"));
        assertEquals("Guest", MidCache.getSharedString("login_type"));
        assertEquals(LoginInfo.LoginType.Guest, AccountManager.instance.getCurrentLoginType());
    }

    @Test
    public void registeredEmailIsLoggedInNowAndOnTheNextLaunch() {
        String email = newEmail();
        openBind();
        host.type("input_account2", email);
        host.click("btn_CAPTCHA_via_email0");
        host.waitFor(() -> host.server.codeFor(email) != null);
        // Unity message count before submitting, so the check below proves the registration sent
        // at least one new message.
        int before = host.unityMessages.size();
        fillRegister(email, host.server.codeFor(email), "secret1", true);

        assertTrue(host.waitFor(() -> AccountManager.instance.loginInfo != null && email.equals(AccountManager.instance.loginInfo.account)));
        assertTrue(host.top() instanceof QiQuActivity);
        assertTrue(host.unityMessages.size() > before);
        assertEquals(email, AccountManager.instance.loginInfo.account);
        assertEquals("Normal", MidCache.getSharedString("login_type"));

        // Cleared so that the account seen after the second launch can only come from what the app
        // stored.
        AccountManager.instance.loginInfo = null;
        Host next = new Host(line -> { });
        next.launch();
        next.invoke("Init", "10");
        assertTrue(next.waitFor(() -> next.lastUnity("\"Login\"") != null));
        assertEquals(email, AccountManager.instance.loginInfo.account);
    }

    @Test
    public void codeButtonCountsDownWithTheClockAndIsEnabledAgainAtZero() {
        openBind();
        host.type("input_account2", newEmail());
        host.click("btn_CAPTCHA_via_email0");
        Button button = (Button) host.find("btn_CAPTCHA_via_email0");
        assertFalse(button.isEnabled());
        // After 2.1 s of app time the label must show a count of 56 to 58; the range allows for
        // where the ticks fall.
        host.settle(2100);
        assertTrue(button.getText().toString(), button.getText().toString().matches("重新发送\\(5[6-8]\\)"));
        // Idling the main looper 60 s moves the app clock past the countdown's end with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void registerChecksItsFieldsAndTheServersAnswer() {
        openBind();
        String email = newEmail();
        host.type("input_account2", email);
        host.click("btn_CAPTCHA_via_email0");
        host.waitFor(() -> host.server.codeFor(email) != null);
        // The first submit leaves the agreement box unticked, so even valid data is refused with
        // the agreement toast.
        fillRegister(email, host.server.codeFor(email), "secret1", false);
        assertEquals("请先阅读并同意用户协议与隐私政策", ShadowToast.getTextOfLatestToast());
        // This call ticks the box and the screen stays open, so later calls pass false to keep it
        // ticked.
        fillRegister("not-an-email", "123456", "secret1", true);
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        fillRegister(email, host.server.codeFor(email), "12345", false);
        assertEquals("密码长度为6-32位", ShadowToast.getTextOfLatestToast());

        // Picks a code that cannot match: if the server's code is 000000 the test sends 111111,
        // otherwise 000000.
        fillRegister(email, "000000".equals(host.server.codeFor(email)) ? "111111" : "000000", "secret1", false);
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, host.find("progress_rLayout") == null ? View.GONE : host.find("progress_rLayout").getVisibility());
        assertTrue(host.top() instanceof RegisterActivity);
    }

    @Test
    public void vietnameseRegistrationGoesThroughTheRealNameForm() {
        AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), "vi-vn");
        // Language and realNameSwitch are static app settings, so the finally block puts both back
        // for later tests.
        SdkConfig.realNameSwitch = 1;
        try {
            openBind();
            String email = newEmail();
            host.type("input_account2", email);
            host.click("btn_CAPTCHA_via_email0");
            host.waitFor(() -> host.server.codeFor(email) != null);
            host.type("input_security_code2", host.server.codeFor(email));
            host.type("input_password2", "secret1");
            host.click("check_box_protocol");
            host.click("btn_next_step");
            assertTrue(host.top() instanceof RealNameActivity);
            host.type("input_real_name", "Nguyen Van A");
            host.type("input_id_card", "0123456789");
            host.click("btn_submit");
            assertTrue(host.waitFor(() -> AccountManager.instance.loginInfo != null && email.equals(AccountManager.instance.loginInfo.account)));
        } finally {
            SdkConfig.realNameSwitch = 0;
            AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), "zh-cn");
        }
    }

    @Test
    public void haveAccountBindsTheGuestToAnExistingAccount() {
        String email = newEmail();
        openBind();
        host.type("input_account2", email);
        host.click("btn_CAPTCHA_via_email0");
        host.waitFor(() -> host.server.codeFor(email) != null);
        fillRegister(email, host.server.codeFor(email), "secret1", true);

        // Logs the new account out and clears the login in memory, then stores guest as the last
        // account type so the next launch comes up as a guest.
        host.invoke("Logout", "");
        AccountManager.instance.loginInfo = null;
        Host guest = new Host(line -> { });
        com.privirix.qcsdk.secure.EncryptedPreferences.putString("", "last_acct_type", "guest");
        guest.launch();
        guest.invoke("Init", "10");
        assertTrue(guest.waitFor(() -> AccountManager.instance.getCurrentLoginType() == LoginInfo.LoginType.Guest));

        guest.invoke("Recharge", "{\"UserId\":\"1\",\"ProductId\":\"p1\",\"Price\":6}");
        guest.click("绑定账号");
        // From the bind offer, the existing-account path opens BindAccountActivity instead of the
        // register form.
        guest.click("btn_exist_account");
        assertTrue(guest.top() instanceof BindAccountActivity);
        guest.type("input_account", email);
        guest.type("input_password", "secret1");
        guest.click("btn_login");
        assertTrue(guest.waitFor(() -> AccountManager.instance.loginInfo != null && email.equals(AccountManager.instance.loginInfo.account)));
        assertTrue(guest.top() instanceof QiQuActivity);
    }

    @Test
    public void logoutReachesUnityAndARefusingServerLogsNobodyIn() {
        host.invoke("Logout", "");
        assertTrue(host.waitFor(() -> host.lastUnity("\"Logout\"") != null));

        // Login messages so far, so the refused attempt can be shown to add none.
        int logins = host.countUnity("\"Login\"");
        host.server.refuseAll = "server down";
        // try/finally clears refuseAll even if the call throws, so later tests get normal answers.
        try {
            host.invoke("Login", "");
            host.settle(1500);
        } finally {
            host.server.refuseAll = null;
        }
        assertEquals(logins, host.countUnity("\"Login\""));
        assertNull(AccountManager.instance.loginInfo);
    }

    @Test
    public void aRequestGoesOnThroughTheHostListUntilOneAnswers() {
        String path = "/v1/agreement/config";
        AtomicReference<String> answer = new AtomicReference<>();
        // The first two hosts use the reserved .invalid domain, which never resolves, so an answer
        // can only come from SdkConfig's first host.
        new HttpWrapper().send(new String[]{"https://a.invalid" + path, "https://b.invalid" + path, SdkConfig.hosts()[0] + path}, null, new HashMap<String, Object>(), HttpClient.HttpMethod.POST, new HttpClient.Callback() {
            @Override
            public void onSuccess(String body) {
                answer.set(body);
            }

            @Override
            public void onError(int statusCode, String body, Exception exception) {
                answer.set("error " + statusCode);
            }
        }, true);
        // AtomicReference makes the value set in the callback visible to this polling check.
        assertTrue(host.waitFor(() -> answer.get() != null));
        assertTrue(answer.get(), answer.get().contains("agreement_service_url"));
    }

    @Test
    public void valuesStoredTogetherAreReadBackUnderTheCallersKeys() {
        String[] keys = {"k1", "k2"};
        EncryptedPreferences.putStrings("test.prefs", keys, new String[]{"v1", "v2"});
        // Reading twice checks that a read leaves the stored values unchanged; the last line reads
        // one value back through DebugPreferences under the same key.
        assertArrayEquals(new String[]{"v1", "v2"}, EncryptedPreferences.getStrings("test.prefs", keys));
        assertArrayEquals(new String[]{"v1", "v2"}, EncryptedPreferences.getStrings("test.prefs", keys));
        assertEquals("v1", DebugPreferences.getString("test.prefs", "k1"));
    }
}
