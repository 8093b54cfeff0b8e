/*
 * Checks that game events from the bridge reach analytics or the game server, and that error and
 * crash reports reach their endpoint. Every test launches the logged-in app afresh. Analytics
 * events are read from the list kept by FirebaseAnalytics, and server-side effects are read from
 * the LocalServer fields under its lock. Asynchronous results are awaited through Host.waitFor.
 */
package com.selvora.xianjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privirix.qcsdk.secure.HttpWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

/** J10 game events to analytics and the game server, J25 error and crash reports: through the launched app. */
@RunWith(RobolectricTestRunner.class)
public class EventReportTest {

    private Host host;

    @Before
    public void launch() {
        host = new Host(line -> { });
        assertTrue(host.launchLoggedIn());
    }

    /** The parameters of the last analytics event of that name, or null. */
    private static Bundle analytics(String name) {
        // Scans the shared instance's event list from newest to oldest, so a repeated name returns
        // its latest parameters; the scan holds the list's own lock.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(null);
        synchronized (analytics.events) {
            for (int i = analytics.events.size() - 1; i >= 0; i--) {
                if (analytics.events.get(i).getKey().equals(name)) {
                    return analytics.events.get(i).getValue();
                }
            }
        }
        return null;
    }

    /**
     * True once any report received by the server contains the text; null reports are skipped. The
     * server's own lock is held while iterating.
     */
    private boolean reported(String text) {
        synchronized (host.server) {
            for (String report : host.server.errorReports) {
                if (report != null && report.contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void namedEventsReachAnalyticsAndRoleEventsTheGameServer() {
        // The app-open event is logged by the launch itself, before any bridge call.
        assertTrue(analytics("sea_app_opened") != null);
        host.invoke("sea_start_game", "{\"step\":\"1\",\"tries\":2}");
        Bundle fields = analytics("sea_start_game");
        assertEquals("1", fields.getString("step"));
        assertEquals(2, fields.getInt("tries"));
        // Only the payload's own fields become event parameters: a string stays a string, a number
        // an int, and no def_event key is added.
        assertTrue(!fields.containsKey("def_event"));
        host.invoke("sea_googleCDN_50", "{}");
        assertTrue(analytics("sea_googleCDN_50") != null);

        // The event count taken before the role event shows that it logs nothing to analytics. The
        // server stores the level under a "user/server/role" key, here "u1/3/r7".
        int events = FirebaseAnalytics.getInstance(null).events.size();
        host.invoke("Event", "{\"UserId\":\"u1\",\"RoleId\":\"r7\",\"ServerId\":\"3\",\"RoleLevel\":\"12\",\"RoleName\":\"hero\"}");
        assertTrue(host.waitFor(() -> {
            synchronized (host.server) {
                return Integer.valueOf(12).equals(host.server.roleLevels.get("u1/3/r7"));
            }
        }));
        assertEquals(events, FirebaseAnalytics.getInstance(null).events.size());
    }

    @Test
    public void anEventWhoseDataIsNotJsonIsLoggedByNameAlone() {
        // Data that is not JSON still logs the event, with an empty bundle. A JSON array arrives
        // as a list that prints as "[1, a]".
        host.invoke("qc_first_recharge", "not json");
        assertTrue(analytics("qc_first_recharge").isEmpty());
        host.invoke("qc_first_recharge", "{\"list\":[1,\"a\"]}");
        ArrayList<?> list = analytics("qc_first_recharge").getParcelableArrayList("list");
        assertEquals("[1, a]", String.valueOf(list));
    }

    @Test
    public void malformedEmailIsReportedToTheErrorEndpoint() {
        // Recharge opens the account screens; binding, typing a malformed address and asking for a
        // code makes the app report the address between "Email:" and ":end".
        host.invoke("Recharge", "{\"UserId\":\"1\",\"ProductId\":\"p1\",\"Price\":6}");
        host.click("绑定账号");
        host.type("input_account2", "broken-address");
        host.click("btn_CAPTCHA_via_email0");
        assertTrue(host.waitFor(() -> reported("Email:broken-address:end")));
    }

    @Test
    public void crashReportsCarryTheManifestsAppIdAndTheUser() {
        host.invoke("BuglySetUserId", "u9");
        host.invoke("BuglyPostErr", "boom");
        // Exactly one crash line carries the app id from the manifest and the user id set just
        // before.
        assertEquals(1, Host.logged("[crash] app=b7e3a2f0c1 user=u9: java.lang.Exception: boom"));
    }

    @Test
    public void aReportThatTimesOutIsSentAgain() {
        // The server stalls the next report once. The text is only seen after the app sends it
        // again, by which time the counter has dropped to 0.
        host.server.stallErrorReports = 1;
        HttpWrapper.reportSdkLog("stalled-report");
        assertTrue(host.waitFor(() -> reported("stalled-report")));
        assertEquals(0, host.server.stallErrorReports);
    }
}
