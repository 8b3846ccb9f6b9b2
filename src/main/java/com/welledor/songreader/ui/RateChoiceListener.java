/*
 * Maps the button clicked in the rate dialog to the host's rate or later action.
 */
package com.welledor.songreader.ui;

import android.content.DialogInterface;
import android.util.Log;

class RateChoiceListener implements DialogInterface.OnClickListener {

    final RateDialog host;

    RateChoiceListener(RateDialog hostDialog) {
        super();
        this.host = hostDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Log.d("SongReaderRater", "user choosed:" + whichButton);
        // Values 0, 1 and BUTTON_POSITIVE (-1) lead to later; any other value, such as
        // BUTTON_NEGATIVE (-2) or BUTTON_NEUTRAL (-3), leads to rate.
        if (whichButton != 1
                && whichButton != 0
                && whichButton != DialogInterface.BUTTON_POSITIVE) {
            host.rate();
        } else {
            host.later();
        }
    }
}
