/*
 * Handles the end of a purchase flow started by launchPurchaseFlow. Failed or unverifiable
 * purchases are reported and the progress dialog is hidden. A successful pro purchase unlocks all
 * features, saves the pro flag, and notifies the upgrade listener.
 */
package com.welledor.songreader.billing;

import com.welledor.songreader.SongReaderApplication;
import com.welledor.songreader.util.FeatureFlags;
import com.welledor.songreader.util.Logger;
import com.welledor.songreader.util.PreferenceUtil;

class ProPurchaseListener implements PurchaseListener {

	final ProVersionHelper helper;

	ProPurchaseListener(ProVersionHelper helper) {
		this.helper = helper;
	}
	@Override
	public void onPurchaseFinished(BillingResult result, Purchase purchase) {
		Logger.logDebug(helper.logTag, "Purchase finished: " + result + ", purchase: " + purchase);

		// if we were disposed of in the meantime, quit.
		if (helper.helper == null)
			return;

		// Each failure path hides the progress dialog that launchPurchaseFlow showed, then stops.
		if (result.isFailure()) {
			helper.handleError("Error purchasing: " + result);
			helper.showProgress(false);
			return;
		}
		if (!helper.verifyDeveloperPayload(purchase)) {
			helper.handleError("Error purchasing. Authenticity verification failed.");
			helper.showProgress(false);
			return;
		}

		Logger.logDebug(helper.logTag, "Purchase successful.");

		// Only the pro SKU triggers the unlock; any other SKU is just logged as successful.
		if (purchase.getSku().equals(helper.proSku)) {
			Logger.logDebug(helper.logTag, "puchases new version so do action.");
			// bought the pro version! enable all modules.
			
			FeatureFlags.enableAll();
			PreferenceUtil.saveProVersion(SongReaderApplication.getAppContext());
			helper.showProgress(false);
			// application has changed so we need to update
			helper.upgradeListener.onUpgraded();
			
			
			
		}

	}
	
}
