/*
 * Callback for a finished inventory query, with its outcome and the owned items.
 */
package com.welledor.songreader.billing;

public interface InventoryListener {

    void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
