/*
 * Acknowledges one Play Billing purchase and reports the outcome through DebugPreferences. run
 * calls acknowledgePurchase on the BillingManager's client. Its listener turns the billing
 * response code into a numeric status and reports that status along with the purchase. A null
 * result is instead reported as an order status, on the UI thread. onFailure is the path used when
 * the task cannot run at all; it also reports an order status on the UI thread. The three fields
 * are set once in the constructor and read later from these asynchronous callbacks.
 */
package com.privirix.qcsdk.secure;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AcknowledgeTask implements PurchaseTask {

    public final AcknowledgePurchaseParams params;
    public final Purchase purchase;
    public final BillingManager billing;

    public AcknowledgeTask(BillingManager billing, AcknowledgePurchaseParams params, Purchase payload) {
        this.billing = billing;
        this.params = params;
        this.purchase = payload;
    }

    @Override
    public void run() {
        // The listener fires later, when the billing client answers, so run returns at once
        // without a result.
        billing.billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                // A null result carries no response code, so only the order id and products can be
                // reported. That report is built on the UI thread, while the SDK log line is sent
                // from the listener's own thread.
                if (result == null) {
                    ActivityUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("order_id", purchase.getOrderId());
                                for (String sku : purchase.getProducts()) {
                                    data.put("sku", sku);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            DebugPreferences.reportOrderStatus(data, 6, "Acknowledge billingResult null ");
                        }
                    });
                    HttpWrapper.reportSdkLog("acknowledgeImpl query onAcknowledgePurchaseResponse failed billingResult null");
                    return;
                }
                HttpWrapper.reportSdkLog("acknowledgeImpl query onAcknowledgePurchaseResponse billingResult respCode:" + result.getResponseCode());
                int responseCode = result.getResponseCode();
                // -1 stays as the status for any response code the switch does not list, and it is
                // reported unchanged below.
                int status = -1;

                // reportPurchaseStatus takes a list, so the single purchase is wrapped in one.
                ArrayList<Purchase> purchases = new ArrayList<Purchase>();
                purchases.add(purchase);
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        status = 7;
                        // The last product in the purchase decides the status: 7 if ProductCache
                        // counts it as in-app, else 1. Unknown ids count as in-app. With no
                        // products the status stays 7.
                        for (String sku : purchase.getProducts()) {
                            status = ProductCache.INSTANCE.isInApp(sku) ? 7 : 1;
                        }
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    case 12: // network error
                        status = 5;
                        break;
                    // A successful acknowledgement reports once per product and returns. For
                    // example, a purchase with two products gives two reports, and the failure
                    // report below is skipped.
                    case BillingClient.BillingResponseCode.OK:
                        for (String sku : purchase.getProducts()) {
                            status = ProductCache.INSTANCE.isInApp(sku) ? 7 : 1;
                            DebugPreferences.reportPurchaseStatus(purchases, status, "", "Acknowledge pass，存在未消耗订单 ");
                        }
                        return;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        status = 3;
                        break;
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        status = 6;
                        break;
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                        status = 9;
                        break;
                }
                // Reached for every code except OK, including codes the switch does not list. Each
                // sends its status, the code and the client's debug message.
                DebugPreferences.reportPurchaseStatus(purchases, status, "", "Acknowledge failed " + responseCode + " " + result.getDebugMessage());
            }
        });
    }

    @Override
    public void onFailure() {
        // The report is posted to the UI thread, so onFailure returns before it is sent.
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = new JSONObject();
                try {
                    data.put("order_id", purchase.getOrderId());
                    for (String sku : purchase.getProducts()) {
                        data.put("sku", sku);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DebugPreferences.reportOrderStatus(data, 5, "Acknowledge api failed ");
            }
        });
    }
}
