/*
 * Keeps a launch counter and the first launch time in a private preferences file, and on start
 * opens a rate prompt once both limits are met or debug is on. Callers set the limits with the
 * chained setters before start; both default to 0, which prompts on the first launch. A stop flag
 * in the same file keeps start silent until keepAsking clears it; rate sets the flag, while later
 * clears it and restarts the count.
 */
package com.welledor.songreader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;

import com.welledor.songreader.R;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days, until the
 * user rates it or declines.
 */
public class RateDialog {

    private static final String TAG = "SongReaderRater";
    private static final String KEY_LAUNCHES = "launchCount";
    private static final String KEY_FIRST_LAUNCH = "firstLaunch";
    private static final String KEY_STOP_ASKING = "stopAsking";

    public final Activity activity;
    private long daysUntilPrompt;
    private long launchesUntilPrompt;
    private boolean debug;

    public RateDialog(Activity activity) {
        this.activity = activity;
    }

    public RateDialog setDaysUntilPrompt(long days) {
        this.daysUntilPrompt = days;
        return this;
    }

    public RateDialog setLaunchesUntilPrompt(long launches) {
        this.launchesUntilPrompt = launches;
        return this;
    }

    public RateDialog setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Counts this launch and shows the prompt once enough launches and days have passed. */
    public void start() {
        SharedPreferences prefs = preferences();
        // Once asking has stopped, launches are no longer counted either.
        if (prefs.getBoolean(KEY_STOP_ASKING, false))
            return;
        long now = System.currentTimeMillis();
        long launches = prefs.getLong(KEY_LAUNCHES, 0) + 1;
        // The first launch time is stored only once; later launches read back the saved value
        // instead of now.
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, now);
        prefs.edit().putLong(KEY_LAUNCHES, launches).putLong(KEY_FIRST_LAUNCH, firstLaunch).apply();
        Log.d(TAG, "launches:" + launches + ", first launch:" + firstLaunch);
        // For example, with 5 launches and 2 days set, the 5th launch prompts if at least 2 ×
        // 86,400,000 ms have passed since the first launch; otherwise a later launch will.
        if (debug || (launches >= launchesUntilPrompt
                && now >= firstLaunch + daysUntilPrompt * DateUtils.DAY_IN_MILLIS)) {
            open();
        }
    }

    public void open() {
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.cmd_rate)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_later, new RateChoiceListener(this))
                .setNeutralButton(R.string.rate_now, new RateChoiceListener(this))
                .setNegativeButton(R.string.rate_never, new RatingDialogListener(this))
                .show();
    }

    public void rate() {
        // The flag is set before the store opens, so the user is not asked again even when no
        // store app handles the link.
        stopAsking();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.d(TAG, "cant open the store page " + ex.toString());
        }
    }

    /** Starts counting anew and offers to contact the developer instead. */
    public void later() {
        // Removing both keys makes the next start count from 1, with that launch as the new first
        // launch.
        preferences().edit().remove(KEY_LAUNCHES).remove(KEY_FIRST_LAUNCH).apply();
        keepAsking();
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rate_feedback)
                .setPositiveButton(R.string.rate_contact, new ContactClickListener(this))
                .setNegativeButton(R.string.cmd_cancel, new DialogDismissListener(this))
                .show();
    }

    public void keepAsking() {
        preferences().edit().putBoolean(KEY_STOP_ASKING, false).apply();
    }

    public void stopAsking() {
        preferences().edit().putBoolean(KEY_STOP_ASKING, true).apply();
    }

    private SharedPreferences preferences() {
        // The preferences file shares its name with the log tag.
        return activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }
}
