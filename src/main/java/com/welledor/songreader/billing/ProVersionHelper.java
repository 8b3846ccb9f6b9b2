/*
 * Runs in-app billing for the pro upgrade on one activity. setupBilling creates a BillingHelper
 * and starts it. ProSetupListener then checks ownership, either directly or through
 * ProInventoryListener, and launchPurchaseFlow reports back through ProPurchaseListener. These
 * listeners share this object's package-visible fields (helper, proSku, isPro, pendingPurchase,
 * upgradeListener) and treat a null helper as a sign that dispose has run. Errors are shown by
 * handleError in an alert dialog, and a single progress dialog covers the purchase.
 */
package com.welledor.songreader.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.welledor.songreader.R;
import com.welledor.songreader.listeners.UpgradeListener;
import com.welledor.songreader.util.FeatureFlags;
import com.welledor.songreader.util.Logger;
import com.welledor.songreader.util.XorCipher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProVersionHelper {

	
	String logTag = "ApplicationVersion";
	/**
	 * Product id searched in inventories and compared against purchased SKUs.
	 */
	String proSku ="songreader_proversion";
	// when set, setup failures are not reported to the user
	private boolean billingEnabled;
	
	
	private Activity activity;
	/**
	 * Null before setupBilling and after dispose; every listener returns early when it sees null.
	 */
	BillingHelper helper;
	
	private int requestCode = 11500;
	/**
	 * Formats the purchase payload; verifyDeveloperPayload parses it back with the same pattern.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	
	/**
	 * Set only by ProInventoryListener, from the asynchronous inventory query.
	 */
	boolean isPro = false;

	// Listener that's called when we finish querying the items and subscriptions we own
    InventoryListener inventoryListener = new ProInventoryListener(this);

    // Callback for when a purchase is finished
    PurchaseListener purchaseListener = new ProPurchaseListener(this);
    /**
     * Set only by the synchronous inventory path in ProSetupListener, and read by
     * consumeProVersion.
     */
    Purchase pendingPurchase;
    private ProgressDialog progressDialog;

    /**
     * ProPurchaseListener calls this after a pro purchase, so startSetup must have stored it
     * before a purchase completes.
     */
    UpgradeListener upgradeListener;
	public ProVersionHelper(Activity activity) {
		this.activity = activity;
	}
	
	
	

	public boolean getBillingEnabled() {
		return billingEnabled;
	}

	
	public void setBillingEnabled(boolean billingEnabled) {
		this.billingEnabled = billingEnabled;
	}
	
	
	/**
	 * Stores the upgrade listener before setup begins, so that later purchase callbacks can reach
	 * it.
	 */
	public void startSetup(UpgradeListener upgrade, boolean async) {
		this.upgradeListener = upgrade;
		this.setupBilling(async);
	}

	
	/**
	 * Each call builds a new BillingHelper from the decrypted key and starts its setup. The
	 * outcome arrives in ProSetupListener, and async selects how the inventory is queried.
	 */
	public void setupBilling(boolean async) {


		Logger.logDebug(logTag, "onCreate");

		// setup billing
		String base64EncodedPublicKey = XorCipher.decrypt(FeatureFlags.getEncodedKey(), "YOUR_CIPHER_KEY");

		// create iabHelper and set it up
		helper = new BillingHelper(activity, base64EncodedPublicKey);
		helper.enableDebugLogging(true, logTag);

		helper.startSetup(new ProSetupListener(this,async));

	}

	/**
	 * Nulling helper after disposing is the signal that the listeners check to drop late
	 * callbacks; a second call finds null and does nothing.
	 */
	public void dispose (){
		Logger.logDebug(logTag, "Destroying helper.");
		if (helper != null){
			helper.dispose();
			helper = null;
		}
	}
	

	

	
	/**
	 * Needs setupBilling to have run first, because helper is used directly. The progress dialog
	 * shown here is hidden by ProPurchaseListener.
	 */
	public void launchPurchaseFlow() {

		showProgress(true);
		Logger.logDebug(logTag, "Launching purchase flow.");

		// save current time and check against later upon verification

		String payload = dateFormat.format(new Date());

		// The payload is the current time in dd.MM.yyyy HH:mm:ss form, which
		// verifyDeveloperPayload later requires to parse back.
		helper.launchPurchaseFlow(activity, proSku, requestCode, purchaseListener, payload);

		return;
	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		boolean result = false;

		// A non-null payload passes only if it parses with the same pattern that
		// launchPurchaseFlow used; a ParseException leaves result false.
		if (payload != null) {
			SimpleDateFormat dateParser = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			try {
				Date date = dateParser.parse(payload);
				if (date != null) {
					// correct
					result = true;
				}
			} catch (ParseException e) {

			}
		} else {
			result = true;
		}

		Logger.logDebug(logTag, "verifyDeveloperPayload:"+result);
		return result;
	}

	void handleError(String message) {
		Logger.logInfo(logTag, "**** TrivialDrive Error: " + message);
		

		// Messages that already start with "Error" are shown unchanged. Others get the prefix, so
		// "Failed to check application version: ..." becomes "Error: Failed to check application
		// version: ...". A null message reaches showAlert unchanged.
		if (message != null && !message.startsWith("Error")) {
			showAlert("Error: " + message);
		} else {
			showAlert(message);
		}
	}

	 void showAlert(String message) {

		AlertDialog.Builder bld = new AlertDialog.Builder(activity);
		bld.setTitle(R.string.buypro_error_title);
		bld.setMessage(message);
		// The neutral button has no listener, so it only closes the alert.
		bld.setNeutralButton(activity.getResources().getString(R.string.cmd_ok), null);
		bld.setIcon(R.drawable.ic_launcher);
		Logger.logDebug(logTag, "Showing alert dialog: " + message);
		bld.create().show();
	}

	
	 /**
	  * The dialog is created on its first show and reused afterwards; hiding does nothing if it
	  * was never created or is already hidden.
	  */
	 final void showProgress(boolean toShow) {
        if(toShow){
        	if(progressDialog == null){
        		  progressDialog = ProgressDialog.show(activity, activity.getResources().getText(R.string.buypro_progress_title), activity.getResources().getText(R.string.buypro_progress_desc));
        	}
        	else {
        		  progressDialog.show();
        	}
        
        } else {
           	if(progressDialog != null && progressDialog.isShowing()){
           		progressDialog.dismiss();
        	}
        }
      
        
    }


	public void consumeProVersion() {
		Logger.logDebug(logTag, "try to consume pro version");
		// pendingPurchase is filled only by the synchronous setup path, so after an async setup
		// this just logs.
		if(pendingPurchase!= null){
			Logger.logDebug(logTag, "consuming item");
			ConsumeListener mConsumeFinishedListener = new ProConsumeListener(this);
			// Completion is reported to ProConsumeListener.
			helper.consumeAsync(pendingPurchase, mConsumeFinishedListener);
		}
		else {
			Logger.logDebug(logTag, "cant consume item as it is null");
		}
	}




	public BillingHelper getHelper() {
		return helper;
	}

}
