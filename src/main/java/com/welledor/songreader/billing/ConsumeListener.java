/*
 * Callback for the end of consuming a purchase, with the purchase and its outcome.
 */
package com.welledor.songreader.billing;

public interface ConsumeListener {

    void onConsumeFinished(Purchase purchase, BillingResult result);
}
