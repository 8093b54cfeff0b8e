/*
 * Queries Play Billing for purchases of one product type and hands any returned list to
 * BillingManager.handlePurchases, reporting each outcome through HttpWrapper.reportSdkLog. Before
 * querying, it checks that product details and, for subscriptions, subscription queries are
 * supported. A failed check shows a localized message box unless dialogs are suppressed, and then
 * the task stops. When notifyOnFailure is set, failures are logged through DebugPreferences. An
 * INAPP query also enqueues a follow-up SUBS query whenever subscriptions are available. Because
 * that follow-up is SUBS, the chain stops after one hop.
 */
package com.privirix.qcsdk.secure;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.List;

public class PurchaseQueryTask implements PurchaseTask {
    public final BillingManager billingManager;
    /**
     * Despite its name, this flag gates both the failure logs and the follow-up SUBS query, which
     * is queued even after a successful INAPP query.
     */
    public final boolean notifyOnFailure;
    public final String productType;

    public PurchaseQueryTask(BillingManager manager, boolean notifyOnFailure, String productType) {
        billingManager = manager;
        this.notifyOnFailure = notifyOnFailure;
        this.productType = productType;
    }

    /**
     * A failed INAPP task still moves on to a SUBS query when subscriptions are available; this
     * one enqueue call omits the 3 argument that the response paths pass.
     */
    @Override
    public void onFailure() {
        if (notifyOnFailure) {
            if (productType.equals(BillingClient.ProductType.INAPP) && BillingManager.instance.isSubscriptionAvailable()) {
                BillingManager manager = billingManager;
                manager.enqueue(new PurchaseQueryTask(manager, true, BillingClient.ProductType.SUBS), false);
            } else {
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        DebugPreferences.log(5, "queryPurchasesAsync failed");
                    }
                });
            }
        }
    }

    @Override
    public void run() {
        // Returns before any query, so an unsupported device never reaches the SUBS follow-up.
        if (!BillingManager.isProductDetailsSupported(billingManager)) {
            if (!SdkConfig.suppressDialogs) {
                ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_giab_function_not_support, "qc_sdk_android_giab_function_not_support"));
            }
            if (notifyOnFailure) {
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        DebugPreferences.log(6, "not Supported ProductDetails");
                    }
                });
            }
            return;
        }

        // Only SUBS tasks need subscription support; an INAPP task passes this check regardless.
        if (productType.equals(BillingClient.ProductType.SUBS) && !BillingManager.isSubscriptionSupported(billingManager)) {
            if (!SdkConfig.suppressDialogs) {
                ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_sdk_android_google_purchase_err, "qc_sdk_android_google_purchase_err"));
            }
            if (notifyOnFailure) {
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        DebugPreferences.log(6, "not Supported Subscription");
                    }
                });
            }
            return;
        }

        billingManager.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // A non-null list, even an empty one, counts as success and is passed to
                // handlePurchases.
                if (null != list) {
                    BillingManager manager = billingManager;
                    manager.handlePurchases(list);

                    HttpWrapper.reportSdkLog("queryPurchases onQueryPurchasesResponse success , List<Purchase> size ：" + list.size());
                    if (notifyOnFailure) {
                        if (productType.equals(BillingClient.ProductType.INAPP) && BillingManager.instance.isSubscriptionAvailable()) {
                            BillingManager manager2 = billingManager;
                            manager2.enqueue(new PurchaseQueryTask(manager2, true, BillingClient.ProductType.SUBS), 3, false);
                        }
                    }
                } else {
                    // A null list is split into three cases: an OK response code, any other code,
                    // or a missing result. Each case reports its own log line.
                    if (null != billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        // An OK code with no list is treated as having no unconsumed purchases,
                        // not as an error.
                        if (BillingClient.BillingResponseCode.OK == responseCode) {
                            if (notifyOnFailure) {
                                if (productType.equals(BillingClient.ProductType.INAPP) && BillingManager.instance.isSubscriptionAvailable()) {
                                    BillingManager manager = billingManager;
                                    manager.enqueue(new PurchaseQueryTask(manager, true, BillingClient.ProductType.SUBS), 3, false);
                                } else {
                                    ActivityUtil.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DebugPreferences.log(9, "queryPurchases onQueryPurchasesResponse list null");
                                        }
                                    });
                                }
                            }
                            HttpWrapper.reportSdkLog("queryPurchases onQueryPurchasesResponse success , List<Purchase> is null ，即暂不存在未消耗的订单");
                        } else {
                            if (notifyOnFailure) {
                                if (productType.equals(BillingClient.ProductType.INAPP) && BillingManager.instance.isSubscriptionAvailable()) {
                                    BillingManager manager = billingManager;
                                    manager.enqueue(new PurchaseQueryTask(manager, true, BillingClient.ProductType.SUBS), 3, false);
                                } else {
                                    ActivityUtil.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DebugPreferences.log(6, "queryPurchases onQueryPurchasesResponse failed");
                                        }
                                    });
                                }
                            }
                            HttpWrapper.reportSdkLog("queryPurchases onQueryPurchasesResponse failed , billingResult.getResponseCode() -" + responseCode);
                        }
                    } else {
                        // A missing billing result still chains the SUBS query under the same
                        // conditions as the other paths.
                        if (notifyOnFailure) {
                            if (productType.equals(BillingClient.ProductType.INAPP) && BillingManager.instance.isSubscriptionAvailable()) {
                                BillingManager manager = billingManager;
                                manager.enqueue(new PurchaseQueryTask(manager, true, BillingClient.ProductType.SUBS), 3, false);
                            } else {
                                ActivityUtil.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DebugPreferences.log(6, "queryPurchases onQueryPurchasesResponse billingResult is null");
                                    }
                                });
                            }
                        }
                        HttpWrapper.reportSdkLog("queryPurchases onQueryPurchasesResponse billingResult is null" + "，即查询已购买商品失败");
                    }
                }
            }
        });
    }
}
