/*
 * Opens a contact web page in whichever app handles ACTION_VIEW for it, starting it through the
 * activity of the hosting RateDialog.
 */
package com.welledor.songreader.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

class ContactClickListener implements DialogInterface.OnClickListener {
    final RateDialog host;

    ContactClickListener(RateDialog host) {
        super();
        this.host = host;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        Uri uri = Uri.parse("http://www.contact-page.example/contact.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // With no app able to view the page, startActivity throws ActivityNotFoundException; it is
        // caught and logged so a button click cannot crash the app.
        try {
            host.activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.d("SongReaderRater", "cant open http://www.contact-page.example/contact.html" + ex.toString());
        }
    }
}
