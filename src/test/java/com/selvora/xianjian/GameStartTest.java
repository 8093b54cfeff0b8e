/*
 * Checks start-up, the Unity bridge and exit, using a plain launch with no login. The host builds
 * the launcher activity, so the SDK is already initialised before Unity's first call. Bridge calls
 * go through Host.invoke and Host.eval, which settle the app for 300 ms afterwards. The exit test
 * swaps in a SecurityManager so that the game's process exit becomes a catchable exception.
 */
package com.selvora.xianjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tellelix.api.MidBaseApi;
import com.tellelix.entity.result.MidResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

/** J1 start, J2 the Unity bridge, J3 exit: through the launcher activity, as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    private Host host;

    @Before
    public void launch() {
        host = new Host(line -> { });
        host.launch();
    }

    @Test
    public void launchInitialisesSdkAndAnswersUnityInit() {
        assertTrue(host.top() instanceof QiQuActivity);
        // SDK initialisation happens during the launch alone, before Unity calls Init.
        assertTrue(MidBaseApi.isIsInit());
        // Init answers with the partner id and version taken from the app's configuration.
        host.invoke("Init", "10");
        String init = host.lastUnity("\"Init\"");
        assertNotNull(init);
        assertTrue(init.contains("\"partnerId\": \"1001\""));
        assertTrue(init.contains("\"version\": \"1.0.0\""));
    }

    @Test
    public void testScreenButtonReachesTheSdk() {
        host.invoke("Init", "10");
        assertTrue(host.waitFor(() -> host.lastUnity("\"Login\"") != null));
        // The test screen is opened from the manifest by its simple name; its pay button ends in a
        // Recharge answer with code "-1".
        assertTrue(host.startActivity("TestActivity"));
        assertTrue(host.click("buttonPay"));
        assertTrue(host.waitFor(() -> host.lastUnity("\"Recharge\"") != null));
        assertTrue(host.lastUnity("\"Recharge\"").contains("\"code\": \"-1\""));
    }

    @Test
    public void bridgeDispatchesByNameAndIgnoresUnknownCalls() throws Exception {
        host.invoke("Network", "");
        assertNotNull(host.lastUnity("\"Network\""));
        assertEquals("en-US", host.eval("GetDefaultLocale", ""));
        assertEquals("1", host.eval("IsNewNotchSize", ""));

        // Unknown names and empty argument arrays add no Unity message: eval answers "" and invoke
        // does nothing.
        int before = host.unityMessages.size();
        host.invoke("NoSuchCall", "{}");
        assertEquals("", host.eval("NoSuchCall", "{}"));
        host.game().invoke(new String[0]);
        assertEquals("", host.game().eval(new String[0]));
        assertEquals(before, host.unityMessages.size());
    }

    @Test
    public void privacySettingIsShownOnceThePlatformOffersIt() {
        assertEquals("false", host.eval("IsShowZsyPrivacySetting", ""));
        // Once the platform's eval runs with that key, the same query flips from "false" to
        // "true".
        MidBaseApi.getApi().eval("ms.eval.zsy.can.privacy.setting", new MidResult());
        assertEquals("true", host.eval("IsShowZsyPrivacySetting", ""));
    }

    @Test
    public void exitAsksFirstAndEndsTheGameOnlyWhenConfirmed() {
        host.invoke("PopUpExit", "");
        // Cancelling sends no Exit message and leaves the game running.
        assertTrue(host.click("取消"));
        assertNull(host.lastUnity("\"Exit\""));
        assertFalse(host.game().isFinishing());

        host.invoke("PopUpExit", "");
        // A real process exit would end the test JVM. This manager turns any exit into an
        // exception carrying the status, and allows every other permission so that it can be
        // replaced and restored.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            host.click("确定");
            fail("the process should end");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored even when the click fails, so that later tests run without it.
            System.setSecurityManager(previous);
        }
        // Both were done before the exit call, since they are seen after the exception.
        assertNotNull(host.lastUnity("\"Exit\""));
        assertTrue(host.game().isFinishing());
    }
}
