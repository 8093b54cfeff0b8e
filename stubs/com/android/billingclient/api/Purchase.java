// Stand-in for Google Play Billing (a billing service, not rebuilt): only the members the SDK calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String orderId;
    private final String productId;
    private final String token;
    final String accountId;
    boolean acknowledged;

    Purchase(String orderId, String productId, String token, String accountId) {
        this.orderId = orderId;
        this.productId = productId;
        this.token = token;
        this.accountId = accountId;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return token;
    }

    public int getPurchaseState() {
        // Always PURCHASED, whereas in Play Billing a purchase may also be PENDING.
        return PurchaseState.PURCHASED;
    }

    public synchronized boolean isAcknowledged() {
        return acknowledged;
    }
}
