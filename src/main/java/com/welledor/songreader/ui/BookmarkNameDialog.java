/*
 * Shows a dialog with a left icon, a title and a layout that holds a name field plus OK and cancel
 * buttons. OK hands the typed text to the callback under bookmarkRequestCode, and cancel only
 * closes the dialog. Both button listeners keep a reference to this dialog and reach its
 * package-visible callback field through it.
 */
package com.welledor.songreader.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.welledor.songreader.R;
import com.welledor.songreader.listeners.FileSelectedListener;

/**
 * Dialog that asks for the name of a bookmark.
 */
public class BookmarkNameDialog extends Dialog {

    /**
     * Passed as the first onSelected argument so the receiver can tell bookmark names apart from
     * other results, such as music symbols, which use 100.
     */
    public static int bookmarkRequestCode = 200;
    private Context context;
    FileSelectedListener callback;

    public BookmarkNameDialog(Context context, FileSelectedListener callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView or the platform throws, and the
        // left icon can be set only after its feature is requested.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.choose_bookmark_name_dialog);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
        setTitle(context.getString(R.string.choose_bookmark_name_title));
        Button cmdOk = (Button) findViewById(R.id.cmdOk);
        cmdOk.setOnClickListener(new BookmarkOkListener(this));
        Button cmdCancel = (Button) findViewById(R.id.cmdCancel);
        cmdCancel.setOnClickListener(new BookmarkCancelListener(this));
    }
}
