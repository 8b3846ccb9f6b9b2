/*
 * Handles the end of billing setup, then checks whether the pro SKU is owned. In async mode it
 * hands the query to the helper's inventory listener. Otherwise it queries on the calling thread
 * and writes the outcome straight into feature flags, the saved preference and pendingPurchase.
 */
package com.welledor.songreader.billing;

import com.welledor.songreader.SongReaderApplication;
import com.welledor.songreader.util.FeatureFlags;
import com.welledor.songreader.util.Logger;
import com.welledor.songreader.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

class ProSetupListener implements SetupListener {

	final ProVersionHelper helper;
	private final boolean queryAsync;
	
	ProSetupListener(ProVersionHelper helper, boolean async) {
		this.helper = helper;
		this.queryAsync = async;
	}
	
	@Override
	public void onSetupFinished(BillingResult result) {
		Logger.logDebug(helper.logTag, "Setup finished.");

		if (!result.isSuccess()) {
			// Oh noes, there was a problem.
			if (!helper.getBillingEnabled()) {
				helper.handleError("Problem setting up in-app billing: " + result);
			}
			return;
		}

		// Have we been disposed of in the meantime? If so, quit.
		if (helper.helper == null) return;

					// IAB is fully set up. Now, let's get an inventory of stuff we own.
		Logger.logDebug(helper.logTag, "Setup successful. Querying inventory.");
		
		// The SKU list is used only by the synchronous query below.
		List<String> skuKeys = new ArrayList<String>();
		skuKeys.add(helper.proSku);
		if(queryAsync) {
			Logger.logDebug(helper.logTag, "query async");
			helper.helper.queryInventoryAsync(helper.inventoryListener);
		} else {
		
			// or get it on this ui-main thread
			try {
				Inventory inventory= helper.helper.queryInventory(false, skuKeys);
				if(inventory.hasPurchase(helper.proSku)) {
					// Kept so that consumeProVersion can consume it later.
					helper.pendingPurchase = inventory.getPurchase(helper.proSku);
					
					Logger.logDebug(helper.logTag, "onCreate-upgrade to PRO");
					FeatureFlags.enableAll();
					PreferenceUtil.saveProVersion(SongReaderApplication.getAppContext());  
				}
				else {
					// Without a purchase the saved pro flag is cleared, so the stored state
					// follows what the query returned.
					PreferenceUtil.clearProVersion(SongReaderApplication.getAppContext());
					Logger.logDebug(helper.logTag, "onCreate-user doesnt have PRO-clearing");
				}
				
			} catch (BillingResultException e) {

				// On a query error the saved pro flag and the features stay as they were.
				e.printStackTrace();
			} 
		}
		
	}
	
}
