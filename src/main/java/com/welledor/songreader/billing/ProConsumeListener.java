/*
 * Callback for consuming the pending purchase. It logs the result and passes it to handleError,
 * which shows it in an alert.
 */
package com.welledor.songreader.billing;

import com.welledor.songreader.util.Logger;

class ProConsumeListener implements ConsumeListener {

	final ProVersionHelper helper ;
	
	ProConsumeListener(ProVersionHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public void onConsumeFinished(Purchase purchase, BillingResult result) {
	 Logger.logDebug( "TAG", "Result: " + result);
     
		 helper.handleError("Error while consuming: " + result);

	}
	
}
