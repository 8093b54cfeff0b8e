/*
 * Tests the web overlay, the forum, the consent dialog and the account centre on a game that is
 * already logged in. Page actions are simulated by navigating to custom-scheme addresses, and
 * results are read from host.screen text, Unity messages, outgoing intents and Host.logged counts.
 * Consent is stored in MidCache under mid.agreement.flag: the tests expect 0 after an agreement,
 * and -1 after a refusal followed by a page that failed to load.
 */
package com.selvora.xianjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.privirix.qcsdk.abroad.activity.RegisterActivity;
import com.tellelix.MidSdk;
import com.tellelix.api.MidBaseApi;
import com.tellelix.common.MidCache;
import com.tellelix.protocol.IMidProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J16 the web view overlay, J17 the forum, J18 the consent dialog and the service agreement, J7 the account centre. */
@RunWith(RobolectricTestRunner.class)
public class WebForumTest {

    private Host host;

    @Before
    public void launch() {
        host = new Host(line -> { });
        // A failed login fails the test here rather than partway through.
        assertTrue(host.launchLoggedIn());
    }

    @Test
    public void webViewLoadsThePageAndPassesItsSchemeToUnity() {
        // JSInterfaceScheme sets which addresses go to Unity: navigating to a game address is
        // forwarded as the url field of a Unity message.
        host.invoke("WebView", "{\"url\":\"https://forum.example/\",\"left\":0,\"top\":0,\"width\":300,\"height\":400,\"JSInterfaceScheme\":\"game\"}");
        assertTrue(host.screen().contains("WebView https://forum.example/"));
        assertTrue(host.navigate("game://buy?item=1"));
        assertNotNull(host.lastUnity("\"url\": \"game://buy?item=1\""));
        // The plain string close in place of JSON removes the overlay.
        host.invoke("WebView", "close");
        assertFalse(host.screen().contains("WebView"));
    }

    @Test
    public void forumOpensForTheUserClosesAndAnswersSharesAndCounts() {
        // HasForum answers as text; OpenForum adds the user id to the forum address as uid, and
        // control @1 closes the forum and returns to QiQuActivity.
        assertEquals("true", host.eval("HasForum", ""));
        host.invoke("OpenForum", "u7");
        assertEquals("MidForumActivity", host.top().getClass().getSimpleName());
        assertTrue(host.screen().contains("WebView https://forum.example/?uid=u7"));
        host.click("@1");
        assertTrue(host.waitFor(() -> host.top() instanceof QiQuActivity));

        // One share with an image and one without; both answer Share2ForumCallback, and the one
        // without an image gets the no-content text.
        host.invoke("Share2Forum", "{\"userId\":\"u7\",\"imgPath\":\"/sdcard/a.png\"}");
        host.invoke("Share2Forum", "{\"userId\":\"u7\"}");
        assertTrue(host.waitFor(() -> host.countUnity("Share2ForumCallback") == 2));
        assertNotNull(host.lastUnity("shared /sdcard/a.png"));
        assertNotNull(host.lastUnity("nothing to share"));
        // The count is 1 here, but 0 once the forum address is empty, as a later test shows.
        host.invoke("ForumMsgCount", "u7");
        assertTrue(host.waitFor(() -> host.lastUnity("\"count\": 1") != null));
    }

    @Test
    public void consentNeedsTheBoxTickedAndOnceAgreedIsAnsweredAtOnce() {
        host.invoke("ShowProtocol", "");
        assertTrue(host.screen().startsWith("dialog MidProtocolDialog"));
        // Agreeing with the box unticked only shows a toast and keeps the dialog; once the box is
        // ticked, agreeing closes it, logs once and stores flag 0, and a later ShowProtocol skips
        // the dialog and logs the agreement again at once.
        host.navigate("xingqiwan://select.box?selected=false");
        host.navigate("xingqiwan://protocol.agree");
        assertTrue(host.screen().contains("toast: 请先勾选同意协议后再进行此操作"));
        host.navigate("xingqiwan://select.box?selected=true");
        host.navigate("xingqiwan://protocol.agree");
        assertTrue(host.screen().startsWith("activity QiQuActivity"));
        assertTrue(Host.logged("protocol agreed") == 1 && MidCache.getSharedInt("mid.agreement.flag") == 0);
        host.invoke("ShowProtocol", "");
        assertTrue(host.screen().startsWith("activity QiQuActivity"));
        assertEquals(2, Host.logged("protocol agreed"));
    }

    @Test
    public void anActivityOpenedOverTheConsentDialogCoversItUntilBack() {
        host.invoke("ShowProtocol", "");
        // An activity started while the dialog is up covers it, and back returns to the dialog
        // rather than to the game.
        host.invoke("ShowQcAccountCenter", "");
        assertTrue(host.screen().startsWith("activity RegisterActivity"));
        host.back();
        assertTrue(host.screen().startsWith("dialog MidProtocolDialog"));
    }

    @Test
    public void consentDialogsAgreementLinkOpensTheServiceAgreementUntilClosed() {
        host.invoke("ShowProtocol", "");
        // The agreement link opens the service agreement page over the dialog; control @1 closes
        // that page and leaves the dialog showing its own tips page.
        host.navigate("xingqiwan://open.agreement");
        assertTrue(host.screen().contains("WebView https://law.gamestudio.example/en-us/service_agreement.html"));
        host.click("@1");
        assertTrue(host.screen().matches("(?s)dialog MidProtocolDialog\\n.*WebView https://api.example/agreement/tips.*"));
        assertFalse(host.screen().contains("service_agreement"));
    }

    @Test
    public void consentRefusedIsAskedAgainAndAPageThatFailedCannotBeAgreed() {
        host.invoke("ShowProtocol", "");
        // Disagreeing closes the dialog and logs once; the dialog is asked for again through a new
        // protocol object below.
        host.navigate("xingqiwan://protocol.disagree");
        assertTrue(host.screen().startsWith("activity QiQuActivity"));
        assertEquals(1, Host.logged("protocol not agreed"));
        // This protocol object points at an address that cannot be reached, so its page fails;
        // after a short settle, agreeing is refused with a toast and the flag stays -1.
        IMidProtocol protocol = MidSdk.Protocol.create(host.game());
        protocol.setProtocolUrl("https://unreachable.example/agreement");
        protocol.hasAgreeProtocol(host.game());
        host.settle(300);
        host.navigate("xingqiwan://protocol.agree");
        assertTrue(host.screen().contains("toast: 请先阅读协议内容"));
        assertEquals(-1, MidCache.getSharedInt("mid.agreement.flag"));
    }

    @Test
    public void emptyWebViewRequestShowsNothingAndAForumWithoutAddressIsAbsent() {
        // An empty argument opens no overlay.
        host.invoke("WebView", "");
        assertFalse(host.screen().contains("WebView"));
        // Clearing the forum address in the shared config makes HasForum false and makes
        // ForumMsgCount answer 0.
        MidBaseApi.getApi().getMidConfig().forum = "";
        assertEquals("false", host.eval("HasForum", ""));
        host.invoke("ForumMsgCount", "u7");
        assertNotNull(host.lastUnity("\"count\": 0"));
    }

    @Test
    public void serviceAgreementAndAccountCentreOpenTheChannelsScreens() {
        // The service agreement leaves the app as a view intent for the agreement address; the
        // account centre opens RegisterActivity with mode 3, and its submit button carries the
        // text checked below.
        host.invoke("ShowServiceAgreement", "");
        Intent page = host.outside();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://law.gamestudio.example/en-us/service_agreement.html", page.getDataString());
        host.invoke("ShowQcAccountCenter", "");
        assertTrue(host.top() instanceof RegisterActivity);
        assertEquals(3, host.top().getIntent().getIntExtra("mode", -1));
        assertEquals("绑定", ((android.widget.Button) host.find("btn_submit")).getText().toString());
    }
}
