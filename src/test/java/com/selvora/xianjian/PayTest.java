/*
 * Runs in-app purchase and the product list end to end: each test launches the game through Host,
 * sends Unity calls with invoke, then checks the messages Unity got along with the server's orders
 * and payReports. PlayStore keeps static purchase state between tests, so openStore resets it
 * after each test and turns off the server's refusal and failure switches. Every test must call
 * launch first, because the @After method reads host. Order counts are compared with the size
 * taken right after launch, so only orders the test itself places are counted.
 */
package com.selvora.xianjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.android.billingclient.api.PlayStore;
import com.privirix.qcsdk.secure.EncryptedPreferences;
import com.tellelix.MidSdk;
import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidPopupBox;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.requests.MidResponse;
import com.tellelix.request.requests.MidResponseHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** J8 recharge and J9 the product list: through the launched app, the billing stand-in and the local servers. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * The product both recharges buy; the product list at login prices it at USD 0.99, matching
     * the Price in RECHARGE.
     */
    private static final String SKU = "com.privirix.xjqxz.ggp.sea.6";
    private static final String RECHARGE = "{\"UserId\":\"u1\",\"ProductId\":\"" + SKU + "\",\"Price\":0.99,\"RoleId\":\"r1\",\"ServerId\":1}";

    private Host host;

    /** Launches the game; with an email, as the account that logged in last time. */
    private void launch(boolean asAccount) throws Exception {
        host = new Host(line -> { });
        // The saved account is written before host.launch so that the game starts by logging in
        // with it rather than as a guest; the random eight-character suffix gives each run a new
        // email.
        if (asAccount) {
            String email = "b" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
            // The account is added on the local server with the same password stored below, so the
            // saved credentials match.
            localserver.LocalServer.start().addAccount(email, "secret1");
            EncryptedPreferences.putString("", "last_acct_type", "account");
            EncryptedPreferences.putString("", "last_acct", email);
            EncryptedPreferences.putString("", "last_password", "secret1");
        }
        host.launch();
        // Init follows launch; the wait needs a Login message to Unity containing iap, which
        // theProductListReachesLogin then reads for the product list.
        host.invoke("Init", "10");
        assertTrue(host.waitFor(() -> host.lastUnity("\"Login\"") != null && host.lastUnity("\"Login\"").contains("iap")));
    }

    @After
    public void openStore() {
        // Without this reset, an approval or store outage set by one test would carry into the
        // next, since PlayStore state is static.
        PlayStore.reset();
        host.server.refuseOrders = null;
        host.server.failOrders = false;
    }

    @Test
    public void rechargeIsUnpaidUntilTheUserPaysThenAcknowledgedAndReported() throws Exception {
        launch(true);
        int orders = host.server.orders.size();
        host.invoke("Recharge", RECHARGE);
        // The first purchase is not approved, so Unity gets code -1 while the server still
        // receives the report SKU/3; the approved retry below expects SKU/7 and code 0.
        assertTrue(host.waitFor(() -> host.countUnity("\"Recharge\"") == 1 && host.server.payReports.contains(SKU + "/3")));
        assertTrue(host.lastUnity("\"Recharge\"").contains("\"code\": \"-1\""));
        assertEquals(orders + 1, host.server.orders.size());
        // A MidPopupBox was shown during the attempt and has been closed by the time the result
        // arrives.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(box -> box instanceof MidPopupBox && !box.isShowing()));

        // Only the next purchase is approved, which makes the second Recharge succeed.
        PlayStore.approveNextPurchase();
        host.invoke("Recharge", RECHARGE);
        assertTrue(host.waitFor(() -> host.countUnity("\"Recharge\"") == 2 && host.server.payReports.contains(SKU + "/7")));
        assertTrue(host.lastUnity("\"Recharge\"").contains("\"code\": \"0\""));
    }

    @Test
    public void aGuestIsOfferedTheBindInsteadOfAPurchase() throws Exception {
        // No account is saved, so the game logs in as a guest.
        launch(false);
        int orders = host.server.orders.size();
        host.invoke("Recharge", RECHARGE);
        // The guest's Recharge shows an AlertDialog straight away; the cast fails if the latest
        // dialog is of any other kind.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(host.find("绑定账号"));
        // Cancelling must send no Recharge message to Unity and leave the order count unchanged.
        assertTrue(host.click("取消"));
        assertNull(host.lastUnity("\"Recharge\""));
        assertEquals(orders, host.server.orders.size());
    }

    @Test
    public void theProductListReachesLogin() throws Exception {
        launch(true);
        // The product list sits inside the Login message as an escaped JSON string, which is why
        // the searches below contain backslash-escaped quotes.
        String login = host.lastUnity("\"Login\"");
        assertTrue(login.contains("\"price_currency_code\": \"USD\""));
        assertTrue(login.contains(SKU + "\\\":\\\"USD 0.99"));
        assertTrue(login.contains("com.privirix.xjqxz.ggp.sea.30\\\":\\\"USD 4.99"));
    }

    @Test
    public void refusedOrFailedOrdersAndAnUnavailableStoreEndInMinusOne() throws Exception {
        launch(true);
        int orders = host.server.orders.size();
        // Three causes in turn, each with its own Recharge message: the server refuses the order
        // with a reason, the server fails it, then the store is unavailable even though the next
        // purchase is approved.
        host.server.refuseOrders = "closed";
        host.invoke("Recharge", RECHARGE);
        assertTrue(host.waitFor(() -> host.countUnity("\"Recharge\"") == 1));

        host.server.refuseOrders = null;
        host.server.failOrders = true;
        host.invoke("Recharge", RECHARGE);
        assertTrue(host.waitFor(() -> host.countUnity("\"Recharge\"") == 2));

        host.server.failOrders = false;
        PlayStore.setAvailable(false);
        PlayStore.approveNextPurchase();
        host.invoke("Recharge", RECHARGE);
        assertTrue(host.waitFor(() -> host.countUnity("\"Recharge\"") == 3));
        // All three results carry code -1, while the order count rises by only one across the
        // three attempts.
        assertEquals(3, host.countUnity("\"code\": \"-1\""));
        assertEquals(orders + 1, host.server.orders.size());

        // The one-slot array lets the lambda store the result, and the handler is registered
        // before eval so the answer cannot arrive unheard.
        MidResult[] answer = new MidResult[1];
        MidSdk.addEval("ms.query.good.result", (IMidApiHandler<MidResult>) result -> answer[0] = result);
        MidSdk.eval("ms.query.good", new java.util.HashMap<>());
        assertTrue(host.waitFor(() -> answer[0] != null));
        // With the store still unavailable, the goods query also answers ret -1.
        assertEquals(-1, answer[0].ret);
    }

    @Test
    public void aResponseHandlerMadeOnAThreadWithoutALooperAnswersOnTheSendingThread() throws Exception {
        // The handler is created on a plain Thread, which has no Looper; join returns only after
        // that thread ends, so a non-null answer shows onSuccess ran before the thread finished.
        launch(false);
        AtomicReference<MidResponse> answer = new AtomicReference<>();
        Thread worker = new Thread(() -> new MidResponseHandler() {
            @Override
            public void onSuccess(MidResponse response) {
                answer.set(response);
            }

            @Override
            public void onFail(Exception e) {
            }
        }.sendSuccessMessage(new MidResponse(200, null, null)));
        worker.start();
        worker.join();
        assertNotNull(answer.get());
    }
}
