/*
 * Shows a dialog of eight symbol buttons. A click on one sends its fixed number, 1 to 8, to the
 * callback under musicSymbolRequestCode and then closes the dialog, all through
 * SymbolClickListener. The buttons are bound in onCreate, after the layout is set.
 */
package com.welledor.songreader.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.welledor.songreader.R;
import com.welledor.songreader.listeners.FileSelectedListener;

/**
 * Dialog that allows to select the music symbol type.
 */
public class MusicSymbolDialog extends Dialog {
    /**
     * Passed as the first onSelected argument so the receiver can tell a symbol pick from other
     * results, such as bookmark names, which use 200.
     */
    public static int musicSymbolRequestCode = 100;

    private Context context;
    FileSelectedListener callback;

    public MusicSymbolDialog(Context context, FileSelectedListener callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_music_symbol_dialog);
        setTitle(context.getString(R.string.choose_music_symbol_title));

        // These numbers are the codes the callback receives, from 1 for cmdRepeStart to 8 for
        // cmdAlcoda; changing one changes what the receiver sees.
        bindSymbolButton(R.id.cmdRepeStart, 1);
        bindSymbolButton(R.id.cmdRepeEnd, 2);
        bindSymbolButton(R.id.cmdBookmark, 3);
        bindSymbolButton(R.id.cmdSegno, 4);
        bindSymbolButton(R.id.cmdCoda, 5);
        bindSymbolButton(R.id.cmdDSCoda, 6);
        bindSymbolButton(R.id.cmdDCCoda, 7);
        bindSymbolButton(R.id.cmdAlcoda, 8);
    }

    /**
     * Must run after setContentView, and resId must exist in the layout, or findViewById gives
     * null and setting the listener throws.
     */
    public void bindSymbolButton(int resId, int symbol) {
        Button btn = (Button) findViewById(resId);
        btn.setOnClickListener(new SymbolClickListener(this, symbol));
    }
}
