/*
 * Keeps billing state per product id: the latest Purchase, ProductDetails, an in-app flag, a
 * flagged value and a limit. Setters create an entry the first time an id is written. When
 * ProductDetails are present, their product type decides the in-app answer over the stored
 * boolean, and an unknown id counts as in-app. Most methods are synchronized on the instance, but
 * getProductDetails and setProductDetails rely only on Hashtable's per-call locking.
 */
package com.privirix.qcsdk.secure;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.Hashtable;
import java.util.List;

public final class ProductCache {
    public static ProductCache INSTANCE = new ProductCache();

    public Hashtable<String, ProductState> productStates = new Hashtable<String, ProductState>();

    public ProductCache() {
    }

    public synchronized void updatePurchases(List<Purchase> purchases) {
        // A null list clears the purchase from every entry but keeps details and flags.
        if (purchases == null) {
            for (ProductState state : productStates.values()) {
                state.purchase = null;
            }
            return;
        }
        // A non-null list only sets purchases. Products absent from the list keep whatever
        // purchase they had before.
        for (Purchase purchase : purchases) {
            for (String sku : purchase.getProducts()) {
                if (sku == null)
                    continue;
                ProductState state = productStates.get(sku);
                if (state == null) {
                    state = new ProductState();
                }
                state.purchase = purchase;
                productStates.put(sku, state);
            }
        }
    }

    public synchronized void setInApp(String sku, boolean isInApp) {
        if (sku == null)
            return;
        ProductState state = productStates.get(sku);
        if (state == null) {
            state = new ProductState();
        }
        // When details are known, their product type wins and the isInApp argument is ignored.
        if (state.details != null) {
            state.inApp = "inapp".equals(state.details.getProductType());
        } else {
            state.inApp = isInApp;
        }
        productStates.put(sku, state);
    }

    public synchronized void setFlagged(String sku, boolean flagged) {
        if (sku == null)
            return;
        ProductState state = productStates.get(sku);
        if (state == null) {
            state = new ProductState();
        }
        state.flagged = flagged;
        productStates.put(sku, state);
    }

    public synchronized void setLimit(String sku, long limit) {
        if (sku == null)
            return;
        ProductState state = productStates.get(sku);
        if (state == null) {
            state = new ProductState();
        }
        // Values above 99 are capped at 100: 99 stays 99, while 100 or 5000 become 100. Values of
        // 99 or less, including negatives, are kept unchanged.
        state.limit = (limit > 99) ? 100 : limit;
        productStates.put(sku, state);
    }

    /**
     * A null or unknown id answers true.
     */
    public synchronized boolean isInApp(String sku) {
        if (sku == null)
            return true;
        ProductState state = productStates.get(sku);
        if (state != null) {
            if (state.details != null) {
                return "inapp".equals(state.details.getProductType());
            }
            return state.inApp;
        } else {
            return true;
        }
    }

    public synchronized Purchase getPurchase(String sku) {
        if (sku == null)
            return null;
        ProductState state = productStates.get(sku);
        if (state != null)
            return state.purchase;
        return null;
    }

    public ProductDetails getProductDetails(String sku) {
        if (sku == null)
            return null;
        ProductState state = productStates.get(sku);
        if (state != null) {
            return state.details;
        }
        return null;
    }

    public void setProductDetails(String sku, ProductDetails productDetails) {
        if (sku == null)
            return;
        ProductState state = productStates.get(sku);
        if (state == null) {
            state = new ProductState();
        }
        state.details = productDetails;
        // productDetails must be non-null, since its product type is read right away.
        state.inApp = "inapp".equals(state.details.getProductType());
        productStates.put(sku, state);
    }

    /**
     * Defaults of a new entry: in-app true, not flagged, limit 0, and no details or purchase until
     * a setter fills them.
     */
    public class ProductState {
        public boolean inApp = true;
        public boolean flagged = false;
        public ProductDetails details = null;
        public Purchase purchase = null;
        public long limit = 0;
    }
}
