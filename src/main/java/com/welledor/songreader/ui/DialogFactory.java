/*
 * Builds the app's shared dialogs: a single-choice screen-resolution picker, a plain message alert
 * and a buy-pro prompt, plus a full-screen help overlay that it shows itself. The three alert
 * builders return their dialogs unshown, so callers must call show. Button behaviour sits in small
 * listener classes of this package. The resolution picker wires its OK and cancel listeners to the
 * caller's FileSelectedListener and passes resolutionMode through as the request code, so the
 * caller learns which list the choice came from.
 */
package com.welledor.songreader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.welledor.songreader.R;
import com.welledor.songreader.listeners.FileSelectedListener;
import com.welledor.songreader.util.PreferenceUtil;

public class DialogFactory {

    /**
     * Log tag shared with the resolution and buy-pro cancel listeners.
     */
    static String TAG = "DialogBuilder";

    /**
     * object must be both an Activity and a FileSelectedListener, or a cast throws
     * ClassCastException. resolutionMode 1 shows the XY list and any other value shows the YX list.
     */
    public static AlertDialog createResolutionDialog(Object object, int resolutionMode) {
        FileSelectedListener callback = (FileSelectedListener) object;
        final Activity activity = (Activity) object;

        // Both arrays are loaded whatever the mode, because the preference lookup and the OK
        // listener both take the pair.
        String[] chooseOptionsXY = activity.getResources().getStringArray(R.array.screenResolutionValuesXY);
        String[] chooseOptionsYX = activity.getResources().getStringArray(R.array.screenResolutionValuesYX);

        // The checked index is looked up against both lists. The OK listener later uses the
        // checked position to index the list chosen by resolutionMode.
        int checkedItem = PreferenceUtil.getSelectedIndex(activity.getBaseContext(), chooseOptionsXY, chooseOptionsYX);

        // Picking an item only moves the check mark; ResolutionOkListener reads the checked
        // position from the list view when OK is pressed, and cancel reports back to the same
        // callback with result code 2.
        return new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_question)
                .setTitle(R.string.editsong_alert_choose_resolution)
                .setSingleChoiceItems(resolutionMode == 1 ? chooseOptionsXY : chooseOptionsYX,
                        checkedItem,
                        new NoOpClickListener()
                )
                .setPositiveButton(R.string.alert_dialog_ok, new ResolutionOkListener(resolutionMode, chooseOptionsXY, chooseOptionsYX, callback))
                .setNegativeButton(R.string.alert_dialog_cancel, new ResolutionCancelListener(callback, resolutionMode))
                .create();
    }


    /**
     * Returns the alert unshown; its neutral OK button has a listener that does nothing, and the
     * platform closes the alert on the click.
     */
    public static AlertDialog createMessageDialog(Activity activity, String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIcon(R.drawable.ic_exclamation);
        dialog.setButton(Dialog.BUTTON_NEUTRAL, "OK", new EmptyOkListener());
        return dialog;
    }


    /**
     * Shows the given layout as a full-screen overlay on a transparent background, sets a bundled
     * font on its help text views and closes it on a tap inside or outside.
     */
    public static void showHelpOverlay(Context context, int layoutId) {
        final Dialog dialog = new Dialog(context);

        // Must come before setContentView, which is why the window setup is done in this order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(layoutId);
        dialog.setCanceledOnTouchOutside(true);

        // Set after the content so the overlay fills the screen rather than wrapping its layout.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Loaded from the app's assets on each call.
        Typeface typefaceDion = Typeface.createFromAsset(context.getAssets(), "fonts/dion.ttf");
        // TODO: set all tv at once
        TextView tv1 = (TextView) (dialog.findViewById(R.id.helpTextView1));
        TextView tv2 = (TextView) (dialog.findViewById(R.id.helpTextView2));
        TextView tv3 = (TextView) (dialog.findViewById(R.id.helpTextView3));
        // A layout may hold only some of the three help text views, so each is styled only when
        // found.
        if (tv1 != null) {
            tv1.setTypeface(typefaceDion);
        }
        if (tv2 != null) {
            tv2.setTypeface(typefaceDion);
        }
        if (tv3 != null) {
            tv3.setTypeface(typefaceDion);
        }

        // Unlike the text views, this view must exist in the layout; tapping it closes the overlay
        // through ViewDismissListener.
        View masterView = dialog.findViewById(R.id.coach_mark_master_view);
        masterView.setOnClickListener(new ViewDismissListener(dialog));
        dialog.show();
    }


    /**
     * Returns the prompt unshown; OK opens BuyProActivity and cancel logs and cancels the dialog.
     */
    public static AlertDialog createBuyProDialog(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_question)
                .setTitle(R.string.buypro_availableonly_in_pro_title)
                .setMessage(R.string.buypro_availableonly_in_pro_msg)
                .setPositiveButton(R.string.alert_dialog_ok, new BuyProClickListener(activity))
                .setNegativeButton(R.string.alert_dialog_cancel, new BuyProCancelListener())
                .create();
        return dialog;
    }
}
