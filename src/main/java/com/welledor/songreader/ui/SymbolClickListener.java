/*
 * Sends an analytics event naming the symbol, reports the symbol to the dialog's callback under
 * musicSymbolRequestCode, then closes the dialog.
 */
package com.welledor.songreader.ui;

import android.view.View;

import com.welledor.songreader.util.AnalyticsUtil;

class SymbolClickListener implements View.OnClickListener {
    final MusicSymbolDialog dialog;
    private final int symbol;

    SymbolClickListener(MusicSymbolDialog dialog, int symbol) {
        this.dialog = dialog;
        this.symbol = symbol;
    }

    public void onClick(View v) {
        // The event goes out before the callback runs.
        AnalyticsUtil.sendEvent("EditSongActivity", "addSymbol:" + symbol);
        dialog.callback.onSelected(MusicSymbolDialog.musicSymbolRequestCode, symbol, null);
        dialog.dismiss();
    }
}
