/*
 * Thin bridge from the facade to BillingManager. It remembers the last user from onLoginSuccess
 * for logging. It turns product details into one flat JSON object of prices for the game.
 */
package com.privirix.qcsdk.abroad.delegate;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.privirix.qcsdk.secure.BillingManager;
import com.privirix.qcsdk.secure.Callback;
import com.privirix.qcsdk.secure.LoginInfo;
import com.privirix.qcsdk.secure.PurchaseQueryTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The store adapter: told of each login, and asked to check the purchases not yet finished.
 */
public class IapAdapterDelegate {
    private static final IapAdapterDelegate instance = new IapAdapterDelegate();
    /**
     * Written under the lock by onLoginSuccess; here it is only read for the log line.
     */
    private LoginInfo user;

    public static IapAdapterDelegate getInstance() {
        return instance;
    }

    public synchronized void onLoginSuccess(LoginInfo user) {
        this.user = user;
    }

    /** Checks the purchases not finished yet (they are then acknowledged). */
    public void queryPurchasesUpdate(Activity activity, JSONObject params, String storeChannel) {
        Log.i("IapAdapterDelegate", "query purchases of " + (user == null ? null : user.userId) + " on " + storeChannel);
        // Queued behind the tasks already waiting (first is false), with one connection attempt,
        // for in-app products.
        BillingManager.instance.enqueue(new PurchaseQueryTask(BillingManager.instance, true, BillingClient.ProductType.INAPP), false);
    }

    /** Buys the product of the game's order; the callback gets 0 when paid, else -1. */
    public void pay(Activity activity, String productId, String orderId, Callback<Integer> callback) {
        BillingManager.instance.pay(activity, productId, orderId, callback);
    }

    /**
     * The products' prices for the game: {"price_currency_code": code, productId: price, ...}; null
     * when the store can't be asked.
     */
    public void queryProducts(List<String> productIds, final Callback<JSONObject> callback) {
        BillingManager.instance.queryProducts(productIds, new Callback<List<ProductDetails>>() {
            @Override
            public void onResult(List<ProductDetails> details) {
                // A null from BillingManager means the store could not be reached or answered with
                // an error code; the game gets null as well.
                if (details == null) {
                    callback.onResult(null);
                    return;
                }
                JSONObject prices = new JSONObject();
                try {
                    for (ProductDetails d : details) {
                        // Every product writes the same currency key, so the last product's
                        // currency wins. For example, two USD products give
                        // {"price_currency_code":"USD","gem_1":"$0.99","gem_2":"$4.99"}. An empty
                        // list gives {}.
                        prices.put("price_currency_code", d.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                        prices.put(d.getProductId(), d.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    }
                } catch (JSONException e) {
                    // A JSON error ends the loop, and the prices put before it are still returned.
                    e.printStackTrace();
                }
                callback.onResult(prices);
            }
        });
    }
}
