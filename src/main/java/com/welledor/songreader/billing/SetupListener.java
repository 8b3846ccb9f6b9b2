/*
 * Callback for the end of billing setup, with its outcome.
 */
package com.welledor.songreader.billing;

public interface SetupListener {

    void onSetupFinished(BillingResult result);
}
