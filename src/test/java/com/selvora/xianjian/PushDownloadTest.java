/*
 * Tests push registration, alias and tag results, the apk download with its install intent, and
 * the asset download progress. launch installs a dynamic proxy as the game's push callback before
 * host.launch, so events raised while the game starts are recorded too. Each callback is stored in
 * pushEvents as the method name followed by its second argument. pushed waits until some recorded
 * event starts with the given text, so the tests match prefixes rather than whole messages.
 */
package com.selvora.xianjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.privirix.qcsdk.abroad.delegate.PushDelegate;
import com.privirix.qcsdk.abroad.jpush.IPushMessageCallback;
import com.privirix.qcsdk.abroad.jpush.QCSDKPushDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J24 push, J26 the apk download and the asset download. */
@RunWith(RobolectricTestRunner.class)
public class PushDownloadTest {

    private Host host;
    /** Each push event the game's callback got: "method argument". */
    private final List<String> pushEvents = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void launch() {
        host = new Host(line -> { });
        // the game's callback, set before the channel starts push
        QCSDKPushDelegate.getInstance().setPushMessageCallback((IPushMessageCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IPushMessageCallback.class}, (proxy, method, args) -> {
                    // Only args[1] is recorded, so every callback method must take at least two
                    // arguments or the proxy throws.
                    pushEvents.add(method.getName() + " " + args[1]);
                    return null;
                }));
        host.launch();
    }

    private boolean pushed(String event) {
        return host.waitFor(() -> {
            // The list is locked for the stream because iterating a synchronized list is not
            // covered by its own locking, and callbacks may add events from other threads.
            synchronized (pushEvents) {
                return pushEvents.stream().anyMatch(e -> e.startsWith(event));
            }
        });
    }

    @Test
    public void pushRegistersTheDeviceWithItsAliasAndTags() {
        // The registration id is read back from PushDelegate so the test need not know it; the
        // alias result is matched only up to its code.
        assertTrue(pushed("onRegister " + PushDelegate.getInstance().getRegistrationID()));
        assertTrue(pushed("onConnectStatus true"));
        assertTrue(pushed("onAliasMessage AliasMessage{sequence=1007, code=0"));
        // The tags are sent as one comma-separated string, and the callback reports them split
        // into a list.
        PushDelegate.getInstance().setTags("vip,sea");
        assertTrue(pushed("onTagMessage TagMessage{sequence=1003, code=0, tags=[vip, sea]}"));
    }

    @Test
    public void aliasTheServiceRefusesComesBackFailed() {
        // An empty alias comes back with code 1 instead of 0.
        PushDelegate.getInstance().setAlias("");
        assertTrue(pushed("onAliasMessage AliasMessage{sequence=1007, code=1"));
    }

    @Test
    public void apkIsDownloadedAndInstalledAndAFailedDownloadStartsNothing() {
        // The failing download runs first and must start nothing, so outside() is still null
        // before the good download.
        host.invoke("DownloadApkAndInstall", "https://cdn.gamestudio.example/missing.apk");
        assertNull(host.outside());
        host.invoke("DownloadApkAndInstall", "https://cdn.gamestudio.example/xianjian.apk");
        // The install intent carries the apk mime type and a file provider address for fzxj.apk in
        // the app's external Download folder, not the download address.
        Intent install = host.outside();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.selvora.xianjian.goad.fileprovider/external/Android/data/com.selvora.xianjian/Download/fzxj.apk",
                install.getDataString());
    }

    @Test
    public void assetDownloadReportsItsProgressAndEndsAt1003() {
        // IsSmallPkg answers 1 before the asset download and 0 after it; the download must end at
        // status 1003 having sent exactly 100 progress messages to Unity.
        assertEquals("1", host.eval("IsSmallPkg", ""));
        host.invoke("OpenDownload", "");
        assertTrue(host.waitFor(() -> "1003".equals(host.eval("GetDownloadStatus", ""))));
        assertEquals(100, host.countUnity("LBDownloadProportion"));
        assertEquals("0", host.eval("IsSmallPkg", ""));
    }
}
