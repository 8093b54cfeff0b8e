/*
 * Singleton Play billing client with a connection queue. enqueue runs a task at once when the
 * client is ready; otherwise it queues the task and starts a single connection. When setup
 * finishes, the waiting tasks run in order on success or get onFailure otherwise. A failed setup
 * retries while attemptsLeft is above zero. pay first looks up the product, then keeps the
 * product, order and callback in fields, which onPurchasesUpdated reads and clears. Every purchase
 * reported there is cached, and any purchased but unacknowledged one is acknowledged.
 */
package com.privirix.qcsdk.secure;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play billing: runs billing calls once connected, buys products, acknowledges purchases.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Built when the class is first used, and the constructor reads ActivityUtil's app context, so
     * ActivityUtil.init must have run before then.
     */
    public static BillingManager instance = new BillingManager();

    public final BillingClient billingClient;
    /**
     * Guarded by this; tasks wait here in run order while the client connects.
     */
    private final List<PurchaseTask> waiting = new ArrayList<>();
    /**
     * Connection tries left in the current round; set to 0 when setup ends.
     */
    private int attemptsLeft = 0;
    /**
     * True while a connection is in progress, so new tasks join the queue instead of starting
     * another connection.
     */
    private boolean connecting = false;
    /** The purchase in progress: its product, order and result. */
    private String payProductId;
    private String payOrderId;
    private Callback<Integer> payCallback;

    private BillingManager() {
        billingClient = BillingClient.newBuilder(ActivityUtil.getAppContext()).setListener(this).enablePendingPurchases().build();
    }

    public void enqueue(PurchaseTask task, boolean first) {
        // A single attempt: a failed setup fails the task without a retry, unless another waiting
        // task asked for more attempts.
        enqueue(task, 1, first);
    }

    /** Runs the task now if connected, else after connecting, trying at most attempts times. */
    public synchronized void enqueue(PurchaseTask task, int attempts, boolean first) {
        // When the client is ready, the task runs on the caller's thread while this lock is held.
        if (billingClient.isReady()) {
            task.run();
            return;
        }
        // first puts the task at the head. For example, waiting [A,B] becomes [T,A,B] with first,
        // and [A,B,T] without it.
        waiting.add(first ? 0 : waiting.size(), task);
        // The largest request wins rather than the sum; a task that joins during a connection can
        // only raise the number of retries left.
        attemptsLeft = Math.max(attemptsLeft, attempts);
        if (!connecting) {
            connect();
        }
    }

    private void connect() {
        connecting = true;
        // Counted before the call, so attempts=1 gives exactly one try.
        attemptsLeft--;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                List<PurchaseTask> tasks;
                synchronized (BillingManager.this) {
                    // For example, queryProducts asks for 2 attempts: the first try leaves 1, a
                    // failure retries and leaves 0, and a second failure falls through to fail the
                    // tasks.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK && attemptsLeft > 0) {
                        connect();
                        return;
                    }
                    connecting = false;
                    attemptsLeft = 0;
                    // The queue is copied and emptied under the lock and the tasks run outside it,
                    // so a task that enqueues more work starts from an empty queue.
                    tasks = new ArrayList<>(waiting);
                    waiting.clear();
                }
                for (PurchaseTask task : tasks) {
                    // Every waiting task gets the same setup result.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        task.run();
                    } else {
                        task.onFailure();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                synchronized (BillingManager.this) {
                    // Only connecting is cleared; tasks still waiting stay queued until a later
                    // enqueue starts a new connection.
                    connecting = false;
                }
            }
        });
    }

    /**
     * Static and given the manager; true only when the client reports OK for that feature.
     */
    public static boolean isProductDetailsSupported(BillingManager manager) {
        return manager.billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode()
                == BillingClient.BillingResponseCode.OK;
    }

    public static boolean isSubscriptionSupported(BillingManager manager) {
        return manager.billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode()
                == BillingClient.BillingResponseCode.OK;
    }

    /** Whether the game sells a subscription among the products known. */
    public boolean isSubscriptionAvailable() {
        // Any known product not flagged inApp counts as a subscription; with no known products the
        // answer is false.
        for (ProductCache.ProductState state : ProductCache.INSTANCE.productStates.values()) {
            if (!state.inApp) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the purchases and acknowledges those not acknowledged yet. */
    public void handlePurchases(List<Purchase> purchases) {
        // The cache sees every purchase, including unfinished ones. Only purchased, unacknowledged
        // ones are queued for acknowledgement, at the back of the queue with one attempt.
        ProductCache.INSTANCE.updatePurchases(purchases);
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                enqueue(new AcknowledgeTask(this, params, purchase), false);
            }
        }
    }

    /** Product details of the in-app products; null when the store can't be asked. */
    public void queryProducts(final List<String> productIds, final Callback<List<ProductDetails>> callback) {
        // Asks for two connection attempts; if setup still fails, onFailure answers null.
        enqueue(new PurchaseTask() {
            @Override
            public void run() {
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                // Every id is asked for as an in-app product.
                for (String id : productIds) {
                    products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id)
                            .setProductType(BillingClient.ProductType.INAPP).build());
                }
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                        (result, details) -> {
                            // Details are cached even when the response code is not OK; the
                            // callback then gets null.
                            for (ProductDetails d : details) {
                                ProductCache.INSTANCE.setProductDetails(d.getProductId(), d);
                            }
                            callback.onResult(result.getResponseCode() == BillingClient.BillingResponseCode.OK ? details : null);
                        });
            }

            @Override
            public void onFailure() {
                callback.onResult(null);
            }
        }, 2, false);
    }

    /** Buys one product for the game's order; the callback gets 0 when paid, else -1. */
    public void pay(final Activity activity, final String productId, final String orderId, final Callback<Integer> callback) {
        queryProducts(Collections.singletonList(productId), new Callback<List<ProductDetails>>() {
            @Override
            public void onResult(List<ProductDetails> details) {
                // A missing product is reported with status 6 and the game gets -1; no purchase
                // fields are set.
                if (details == null || details.isEmpty()) {
                    reportOrder(orderId, productId, 6, "product unavailable");
                    callback.onResult(-1);
                    return;
                }
                // Tracks one purchase at a time: a later pay overwrites these fields before
                // onPurchasesUpdated reads them.
                synchronized (BillingManager.this) {
                    payProductId = productId;
                    payOrderId = orderId;
                    payCallback = callback;
                }
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(
                                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.get(0)).build()))
                        .setObfuscatedAccountId(orderId).build();
                BillingResult result = billingClient.launchBillingFlow(activity, params);
                // A launch that fails at once goes through onPurchasesUpdated with no purchases,
                // so it is reported and answered -1 like any other failure.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    onPurchasesUpdated(result, null);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Callback<Integer> callback;
        String productId;
        String orderId;
        // The callback is taken and cleared under the lock, so it is answered only once even if
        // updates keep arriving.
        synchronized (this) {
            callback = payCallback;
            productId = payProductId;
            orderId = payOrderId;
            payCallback = null;
        }
        boolean paid = false;
        // Any OK update with purchases is cached and acknowledged, even when no pay is waiting;
        // then productId is null and paid stays false.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
            for (Purchase purchase : purchases) {
                // paid is true when any purchase in the update lists the product asked for; for
                // example, an update holding only gem_2 leaves paid false when gem_1 was asked
                // for.
                paid |= purchase.getProducts().contains(productId);
            }
        } else if (callback != null) {
            // Failures are reported only while a pay is waiting: status 3 for a user cancel and 5
            // otherwise, with the response code and debug message.
            reportOrder(orderId, productId, result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED ? 3 : 5,
                    "purchase failed " + result.getResponseCode() + " " + result.getDebugMessage());
        }
        if (callback != null) {
            // 0 when paid, else -1, including an OK update that did not hold the product.
            callback.onResult(paid ? 0 : -1);
        }
    }

    private static void reportOrder(String orderId, String productId, int status, String msg) {
        JSONObject data = new JSONObject();
        // A JSON error leaves the data partial, but the status and message are still reported.
        try {
            data.put("order_id", orderId);
            data.put("sku", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugPreferences.reportOrderStatus(data, status, msg);
    }
}
