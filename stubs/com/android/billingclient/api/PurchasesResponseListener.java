// Stand-in for Google Play Billing (a billing service, not rebuilt): only the members the SDK calls.
package com.android.billingclient.api;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, java.util.List<Purchase> purchases);
}
