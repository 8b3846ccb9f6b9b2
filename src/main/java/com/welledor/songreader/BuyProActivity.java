/*
 * Lets the user buy the pro upgrade. A helper built in onCreate drives the purchase and is
 * disposed in onDestroy. This activity implements the upgrade callback, so a completed purchase
 * disables the buy button and shows a success dialog. Purchase results that arrive through
 * onActivityResult go to the helper's underlying object first and reach the default handling only
 * when it declines them. In demo mode the buy button is disabled from the start, and the consume
 * button is hidden in every case.
 */
package com.welledor.songreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welledor.songreader.billing.ProVersionHelper;
import com.welledor.songreader.listeners.UpgradeListener;
import com.welledor.songreader.util.FeatureFlags;
import com.welledor.songreader.util.Logger;

public class BuyProActivity extends Activity implements UpgradeListener {
	private ProVersionHelper proVersionHelper;
	private String TAG = "BuyProActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buypro_activity);

		proVersionHelper = new ProVersionHelper(this);
		// The activity is handed to the helper both at construction and at setup.
		proVersionHelper.startSetup(this, false);

		if (FeatureFlags.isDemoMode()) {
			disableBuyButton();
		}

		// Hidden on every start, so cmdConsume stays wired in code but has no visible button here.
		Button consume = (Button) findViewById(R.id.cmdConsume);
		consume.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		proVersionHelper.dispose();
	}

	/**
	 * Public with a single View parameter, the form that a layout's onClick attribute calls.
	 */
	public void cmdBuyPro(View source) {
		proVersionHelper.launchPurchaseFlow();
	}

	public void cmdConsume(View source) {
		proVersionHelper.consumeProVersion();
		Toast.makeText(this, "Consumed", Toast.LENGTH_LONG).show();

	}

	@Override
	public void onUpgraded() {
		disableBuyButton();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.buypro_sucess_title);
		builder.setMessage(R.string.buypro_sucess);
		builder.setNeutralButton(R.string.cmd_ok, null);
		builder.setIcon(R.drawable.ic_launcher);
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Shared by the demo-mode path in onCreate and the success callback, so both leave the button
	 * in the same state.
	 */
	private void disableBuyButton() {
		Button buy = (Button) findViewById(R.id.cmdBuyPro);
		buy.setText("Already bougth");
		buy.setEnabled(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logDebug(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// A true result means the purchase flow consumed this result, and returning early keeps it
		// from reaching the superclass.
		if (proVersionHelper.getHelper().handleActivityResult(requestCode, resultCode, data)) {
			Logger.logDebug(TAG, "onActivityResult handled by IABUtil.");
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
