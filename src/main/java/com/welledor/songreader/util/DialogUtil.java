/*
 * Logs each error at info level under the caller's tag and then shows it in a dialog; the resource
 * id overload resolves both strings and delegates.
 */
package com.welledor.songreader.util;

import android.app.AlertDialog;
import android.content.Context;

import com.welledor.songreader.R;

/**
 * Error dialogs with an OK button.
 */
public class DialogUtil {

    public static void showErrorDialog(String tag, Context context, int titleId, int messageId) {
        showErrorDialog(tag, context, context.getString(titleId), context.getString(messageId));
    }

    public static void showErrorDialog(String tag, Context context, String title, String message) {
        Logger.logInfo(tag, title + ": " + message);
        // The context must be able to host a window, such as an activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // A null listener means that OK only closes the dialog.
        builder.setNeutralButton(R.string.cmd_ok, null);
        builder.create().show();
    }
}
