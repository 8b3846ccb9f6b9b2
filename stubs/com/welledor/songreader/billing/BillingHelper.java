// Stand-in for the app store's billing client: there is no store here, so it answers unpaid.
package com.welledor.songreader.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welledor.songreader.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingHelper {

    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final Map<String, Purchase> recorded = new HashMap<String, Purchase>();

    private boolean debug;
    private String logTag = "BillingHelper";

    public BillingHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: records a purchase, as if the store had made it. */
    public static void recordPurchaseForTest(Purchase purchase) {
        recorded.put(purchase.getSku(), purchase);
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debug = enable;
        logTag = tag;
    }

    public void startSetup(SetupListener listener) {
        log("Setup.");
        listener.onSetupFinished(new BillingResult(RESULT_OK, "Setup successful."));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws BillingResultException {
        log("Query inventory.");
        return new Inventory(recorded);
    }

    public void queryInventoryAsync(InventoryListener listener) {
        listener.onQueryInventoryFinished(new BillingResult(RESULT_OK, "Inventory refresh successful."),
                new Inventory(recorded));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
            String extraData) {
        log("Purchase flow for " + sku);
        Purchase purchase = recorded.get(sku);
        if (purchase != null) {
            listener.onPurchaseFinished(new BillingResult(RESULT_OK, "Success"), purchase);
        } else {
            listener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "No store to buy " + sku + " from"), null);
        }
    }

    public void consumeAsync(Purchase purchase, ConsumeListener listener) {
        if (recorded.remove(purchase.getSku()) != null) {
            listener.onConsumeFinished(purchase, new BillingResult(RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new BillingResult(RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        log("No billing request of its own: " + requestCode);
        return false;
    }

    public void dispose() {
        log("Disposing.");
    }

    private void log(String message) {
        if (debug)
            Logger.logDebug(logTag, message);
    }
}
