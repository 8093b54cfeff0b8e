// Stand-in for Google Play Billing (a billing service, not rebuilt): only the members the SDK calls.
package com.android.billingclient.api;

public final class ProductDetails {
    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String currencyCode;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String currencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.currencyCode = currencyCode;
        }

        public String getFormattedPrice() {
            // Gives currency code, space and two decimals, so 990000 micros in USD gives "USD
            // 0.99", whereas Play Billing's string is formatted by Play.
            return String.format(java.util.Locale.ROOT, "%s %.2f", currencyCode, priceAmountMicros / 1e6);
        }

        public String getPriceCurrencyCode() {
            return currencyCode;
        }
    }

    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String productType, long priceAmountMicros, String currencyCode) {
        this.productId = productId;
        this.productType = productType;
        this.offer = new OneTimePurchaseOfferDetails(priceAmountMicros, currencyCode);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }
}
