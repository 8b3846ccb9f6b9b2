/*
 * Handles the result of the asynchronous inventory query. It decides whether the user owns the pro
 * SKU and records that in ProVersionHelper.isPro.
 */
package com.welledor.songreader.billing;

import com.welledor.songreader.SongReaderApplication;
import com.welledor.songreader.util.FeatureFlags;
import com.welledor.songreader.util.Logger;
import com.welledor.songreader.util.PreferenceUtil;

class ProInventoryListener implements InventoryListener {

	final ProVersionHelper helper;
	
	ProInventoryListener(ProVersionHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
		Logger.logDebug(helper.logTag, "Query inventory finished.");

		// Have we been disposed of in the meantime? If so, quit.
		if (helper.helper == null)
			return;

		// Is it a failure?
		if (result.isFailure()) {
			helper.handleError("Failed to check application version: " + result);
			return;
		}

		Logger.logDebug(helper.logTag, "Query inventory was successful.");

		/*
		 * Check for items we own. Notice that for each purchase, we check the
		 * developer payload to see if it's correct! See
		 * verifyDeveloperPayload().
		 */

		// Do we have the premium upgrade?
		Purchase proPurchase = inventory.getPurchase(helper.proSku);
		// Pro requires both an owned purchase of the pro SKU and a developer payload that passes
		// verification.
		helper.isPro = (proPurchase != null && helper.verifyDeveloperPayload(proPurchase));
		
		// Only the pro case changes features and the saved preference; a FREE result leaves the
		// stored pro flag as it was.
		if(helper.isPro){
			FeatureFlags.enableAll();
			PreferenceUtil.saveProVersion(SongReaderApplication.getAppContext());
		}
		Logger.logDebug(helper.logTag, "User have version " + ( (helper.isPro) ? "PRO" : "FREE") );


		
		// Hides the progress dialog once the inventory has been checked.
		helper.showProgress(false);

		Logger.logDebug(helper.logTag, "Initial inventory query finished; enabling main UI.");
	}
	
}
