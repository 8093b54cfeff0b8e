/*
 * Drives the logged-in game through the Host's bridge calls for translation, customer service,
 * in-app review, language change and rewarded ads. Each test then checks one of four things: what
 * reached Unity, which activity is on top, what the app logged, or which intent left the app.
 * Every test starts from a fresh launch in launch(), which fails at once if no login message
 * arrived. Answers from background work are polled with waitFor, so each invoke must be followed
 * by a wait before its result is read.
 */
package com.selvora.xianjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ironsource.mediationsdk.RewardedVideoActivity;
import com.privirix.qcsdk.abroad.activity.RegisterActivity;
import com.privirix.qcsdk.secure.AccountManager;
import com.privirix.qcsdk.util.AppLanguageUtils;

import net.aihelp.ui.HostActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J19 translate, J20 customer service, J21 review, J22 change language, J23 rewarded ad. */
@RunWith(RobolectricTestRunner.class)
public class ChannelServicesTest {

    /**
     * Rebuilt for every test by launch(); its log consumer drops every line, so runs stay quiet.
     */
    private Host host;

    @Before
    public void launch() {
        host = new Host(line -> { });
        assertTrue(host.launchLoggedIn());
    }

    /**
     * Polls for up to the Host's 15 s limit for a Unity message carrying this exId, then returns
     * the newest such message; the assertion fails the test when none came.
     */
    private String translated(String exId) {
        assertTrue(host.waitFor(() -> host.lastUnity("\"exId\": \"" + exId + "\"") != null));
        return host.lastUnity("\"exId\": \"" + exId + "\"");
    }

    @Test
    public void translationReachesUnityWithItsExId() {
        host.invoke("GoogleTranslate", "{\"text\":\"你好\",\"lang\":\"ja-jp\",\"exId\":\"m1\"}");
        String answer = translated("m1");
        // The returned text is the input prefixed with the bracketed target language, and code "0"
        // marks success.
        assertTrue(answer.contains("\"text\": \"[ja-jp] 你好\"") && answer.contains("\"code\": \"0\""));
    }

    @Test
    public void emptyTextAndServerErrorComeBackWithAFailingCode() {
        // Empty text fails with code "-1"; the server's failure switch is still off at this point.
        host.invoke("GoogleTranslate", "{\"text\":\"\",\"lang\":\"ja-jp\",\"exId\":\"m2\"}");
        assertTrue(translated("m2").contains("\"code\": \"-1\""));
        // With the switch on, a real request gets code "500" and an empty text instead of a
        // translation.
        host.server.failTranslations = true;
        host.invoke("GoogleTranslate", "{\"text\":\"你好\",\"lang\":\"ja-jp\",\"exId\":\"m3\"}");
        assertTrue(translated("m3").contains("\"code\": \"500\"") && translated("m3").contains("\"text\": \"\""));
    }

    @Test
    public void customerServiceOpensTheChatForThePlayerAndRole() throws Exception {
        host.invoke("ShowQcServicer", "{\"RoleId\":\"r1\",\"RoleName\":\"Li\",\"RoleLevel\":3,\"ServerId\":2}");
        assertTrue(host.top() instanceof HostActivity);
        // The chat screen receives the logged-in player's id and the role as JSON string extras.
        JSONObject user = new JSONObject(host.top().getIntent().getStringExtra("userInfo"));
        assertEquals(AccountManager.instance.loginInfo.userId, user.getString("userId"));
        assertEquals("r1", new JSONObject(host.top().getIntent().getStringExtra("conversation")).getString("roleId"));
    }

    @Test
    public void reviewFlowResultReachesTheDispatcherAndFailsWithoutThePlayStore() {
        host.invoke("AppScore", "");
        assertTrue(host.waitFor(() -> Host.logged("review flow result: true") > 0));
        // Removing the package that Host.launch installed makes the next review request report
        // false.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.android.vending");
        host.invoke("AppScore", "");
        assertTrue(host.waitFor(() -> Host.logged("review flow result: false") > 0));
    }

    @Test
    public void languageChangeIsSeenOnTheRegisterScreenAndNeedsALanguage() {
        String before = AppLanguageUtils.getCurAppLanguage();
        host.invoke("ChangeLanguage", "{\"lang\":\"ja-jp\"}");
        // A payload keyed "lang" leaves the language as it was; only the "language" key changes
        // it.
        assertEquals(before, AppLanguageUtils.getCurAppLanguage());
        host.invoke("ChangeLanguage", "{\"language\":\"ja-jp\"}");
        host.invoke("ShowQcAccountCenter", "");
        assertTrue(host.top() instanceof RegisterActivity);
        // No view has this text, so Host.click falls back to the clickable span of that text. The
        // span's target opens outside the app, and Host.outside captures it.
        assertTrue(host.click("《隐私政策》"));
        assertEquals("https://pay.gamestudio-jp.example/serviceaccount", host.outside().getDataString());
    }

    @Test
    public void rewardedAdReachesUnityOnceClosedAndNoPlacementHasNoAd() {
        // The role and server are set first, before the ad is requested.
        host.invoke("Event", "{\"RoleId\":\"p9\",\"ServerId\":\"1\"}");
        host.invoke("AdLoad", "daily_reward");
        assertTrue(host.top() instanceof RewardedVideoActivity);
        // The placement reaches Unity only after the ad screen is closed and the game is back on
        // top.
        host.back();
        assertTrue(host.top() instanceof QiQuActivity);
        assertNotNull(host.lastUnity("\"placementID\": \"daily_reward\""));
        // An empty placement opens no ad screen but still reports an empty placementID.
        host.invoke("AdLoad", "");
        assertTrue(host.top() instanceof QiQuActivity);
        assertNotNull(host.lastUnity("\"placementID\": \"\""));
    }
}
