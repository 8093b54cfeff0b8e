// The store behind the Google Play Billing stand-in (a billing service, not rebuilt): the products
// on sale, the purchases owned, and the user's answer to the next purchase. The user does not pay
// unless a test's own call says so (approveNextPurchase).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {

    static final Map<String, ProductDetails> catalog = new LinkedHashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    static boolean payNext = false;
    static boolean available = true;

    private PlayStore() {
    }

    /** Puts a product on sale. */
    public static synchronized void addProduct(String productId, String productType, long priceAmountMicros, String currencyCode) {
        catalog.put(productId, new ProductDetails(productId, productType, priceAmountMicros, currencyCode));
    }

    /** The user pays for the next purchase (once). */
    public static synchronized void approveNextPurchase() {
        payNext = true;
    }

    /** Whether the store can be reached at all. */
    public static synchronized void setAvailable(boolean reachable) {
        available = reachable;
    }

    public static synchronized void reset() {
        catalog.clear();
        owned.clear();
        payNext = false;
        available = true;
    }

    static synchronized Purchase buy(String productId, String accountId) {
        if (!payNext || !catalog.containsKey(productId)) {
            return null;
        }
        payNext = false;
        Purchase purchase = new Purchase("GPA." + UUID.randomUUID().toString().substring(0, 18), productId,
                UUID.randomUUID().toString(), accountId);
        owned.add(purchase);
        return purchase;
    }
}
