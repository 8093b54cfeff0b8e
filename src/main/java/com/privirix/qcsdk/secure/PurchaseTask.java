/*
 * Billing work that also carries a fallback for a failed connection.
 */
package com.privirix.qcsdk.secure;

/**
 * A billing call that runs once the billing client is connected; onFailure runs instead when it
 * cannot connect.
 */
public interface PurchaseTask extends Runnable {
    void onFailure();
}
