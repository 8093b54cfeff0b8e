// Stand-in for Google Play Billing (a billing service, not rebuilt): only the members the SDK calls.
// Its answers come from PlayStore; listeners are called on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String PRODUCT_DETAILS = "fff";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored, whereas Play Billing's build throws when it is null.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing, and build accepts a null listener, whereas Play Billing's build throws
         * IllegalArgumentException when either is missing.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response " + code);
    }

    private static int state() {
        synchronized (PlayStore.class) {
            return PlayStore.available ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        final int code = state();
        // ready is set before the listener runs, from PlayStore.available alone, and
        // onBillingServiceDisconnected is never called.
        ready = code == BillingResponseCode.OK;
        main.post(() -> stateListener.onBillingSetupFinished(result(code)));
    }

    public BillingResult isFeatureSupported(String feature) {
        // Answers OK for any feature once ready, whereas Play Billing answers per feature.
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> found = new ArrayList<>();
        synchronized (PlayStore.class) {
            for (QueryProductDetailsParams.Product product : params.products) {
                ProductDetails details = PlayStore.catalog.get(product.productId);
                if (details != null && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        final int code = state();
        main.post(() -> l.onProductDetailsResponse(result(code), code == BillingResponseCode.OK ? found : Collections.<ProductDetails>emptyList()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = state();
        if (code != BillingResponseCode.OK) {
            return result(code);
        }
        // No purchase screen is shown: the activity is ignored, only the first product counts, and
        // a null from PlayStore.buy is reported as USER_CANCELED.
        final Purchase purchase = PlayStore.buy(params.products.get(0).details.getProductId(), params.accountId);
        main.post(() -> {
            if (purchase == null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            } else {
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (PlayStore.class) {
            for (Purchase purchase : PlayStore.owned) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
        }
        final int answer = code;
        main.post(() -> l.onAcknowledgePurchaseResponse(result(answer)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final List<Purchase> mine = new ArrayList<>();
        synchronized (PlayStore.class) {
            for (Purchase purchase : PlayStore.owned) {
                ProductDetails details = PlayStore.catalog.get(purchase.getProducts().get(0));
                if (details != null && details.getProductType().equals(params.productType)) {
                    mine.add(purchase);
                }
            }
        }
        final int code = state();
        main.post(() -> l.onQueryPurchasesResponse(result(code), code == BillingResponseCode.OK ? mine : null));
    }
}
