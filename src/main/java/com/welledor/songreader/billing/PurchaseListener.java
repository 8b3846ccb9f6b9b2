/*
 * Callback for a finished purchase flow, with its outcome and the bought item.
 */
package com.welledor.songreader.billing;

public interface PurchaseListener {

    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
