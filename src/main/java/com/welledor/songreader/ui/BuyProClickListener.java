/*
 * Starts BuyProActivity from the hosting activity when the buy-pro dialog's positive button is
 * clicked.
 */
package com.welledor.songreader.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.welledor.songreader.BuyProActivity;

class BuyProClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    BuyProClickListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // The intent names the activity class explicitly and is built with the application
        // context; the platform closes the alert after the button click.
        Intent intent = new Intent(activity.getApplicationContext(), BuyProActivity.class);
         activity.startActivity(intent);
    }
}
