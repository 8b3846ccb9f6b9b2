/*
 * Shows the tutorial only on first use. shouldShow asks PreferenceUtil whether the prefTutorial
 * key is being seen for the first time, and createDialog builds the message box without showing
 * it.
 */
package com.welledor.songreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.welledor.songreader.util.PreferenceUtil;

/**
 * The tutorial shown on the first start.
 */
public class TutorialDialog {

    private final Activity activity;

    public TutorialDialog(Activity activity) {
        this.activity = activity;
    }

    public boolean shouldShow() {
        return PreferenceUtil.isFirstTimeFor(activity.getBaseContext(), "prefTutorial");
    }

    public Dialog createDialog() {
        // The null listener on OK means that the button only dismisses the dialog.
        return new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.tutorial_title)
                .setMessage(R.string.tutorial_text)
                .setPositiveButton(R.string.cmd_ok, null)
                .create();
    }
}
