/*
 * Drives the song list's rate prompt through repeated Robolectric launches of ListSongActivity and
 * reads back the dialogs each launch shows. launch() looks only at dialogs shown after it starts
 * and picks the one with the rate message. twoDaysPass backdates the stored first launch, since
 * the prompt waits for both two days and five launches. Each test reaches the prompt, presses one
 * of its three buttons, then checks the activity started and whether later launches prompt again.
 */
package com.welledor.songreader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.format.DateUtils;

import com.welledor.songreader.ListSongActivity;
import com.welledor.songreader.MainMenuTest;
import com.welledor.songreader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The rate prompt of the song list (2 days / 5 launches) and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ListSongActivity list;

    private static void idle() {
        // Running the main looper's queued tasks lets dialogs and clicks posted by the activity
        // take effect before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the song list; gives the rate prompt it showed, or null. */
    private AlertDialog launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ShadowDialog keeps dialogs from earlier launches, so only those after this count belong
        // to this launch.
        int before = ShadowDialog.getShownDialogs().size();
        list = Robolectric.buildActivity(ListSongActivity.class).setup().get();
        idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog d : shown.subList(before, shown.size())) {
            if (d instanceof AlertDialog && app.getString(R.string.rate_message).equals(shadowOf((AlertDialog) d).getMessage().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** The clock cannot be moved for System.currentTimeMillis, so the first launch is moved back. */
    private void twoDaysPass() {
        SharedPreferences prefs = app.getSharedPreferences("SongReaderRater", Context.MODE_PRIVATE);
        // commit writes at once, so the next launch reads the moved time; only firstLaunch
        // changes, not the launch count.
        prefs.edit().putLong("firstLaunch", prefs.getLong("firstLaunch", 0) - 2 * DateUtils.DAY_IN_MILLIS).commit();
    }

    private AlertDialog reachPrompt() {
        // No prompt on launches one to four, the last three after the two days, and one on the
        // fifth.
        assertNull(launch());
        twoDaysPass();
        for (int i = 2; i <= 4; i++) {
            assertNull("launch " + i, launch());
        }
        AlertDialog prompt = launch();
        assertNotNull("no prompt on the fifth launch", prompt);
        return prompt;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void promptOnFifthLaunchUntilDeclined() {
        AlertDialog prompt = reachPrompt();
        // The negative button declines: the prompt closes and no later launch shows it.
        press(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());
        assertNull(launch());

        // The navigation's rate entry shows it all the same.
        MainMenuTest.navigate(list, 4);
        AlertDialog now = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(prompt, now);
        assertTrue(now.isShowing());
        assertEquals(app.getString(R.string.rate_message), shadowOf(now).getMessage().toString());
    }

    @Test
    public void rateNowOpensStorePageAndStopsAsking() {
        // The neutral button starts a view intent for the app's store page, and no later launch
        // prompts.
        press(reachPrompt(), DialogInterface.BUTTON_NEUTRAL);
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.welledor.songreader", store.getDataString());
        assertNull(launch());
    }

    @Test
    public void laterOffersContactAndCountsAnew() {
        // The positive button opens a second dialog with the feedback message.
        press(reachPrompt(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rate_feedback), shadowOf(feedback).getMessage().toString());
        // host keeps the activity that showed the feedback dialog, so the intent its button starts
        // is read from that activity.
        ListSongActivity host = list;
        press(feedback, DialogInterface.BUTTON_POSITIVE);
        Intent contact = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals("http", contact.getData().getScheme());

        // Counted anew: five launches on the same day do not prompt, two days later it comes again.
        for (int i = 1; i <= 5; i++) {
            assertNull("launch " + i + " after later", launch());
        }
        twoDaysPass();
        // After the five launches and two days, the next launch prompts; later, then the
        // feedback's negative button, closes it and starts nothing.
        AlertDialog again = launch();
        press(again, DialogInterface.BUTTON_POSITIVE);
        feedback = ShadowAlertDialog.getLatestAlertDialog();
        press(feedback, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(feedback.isShowing());
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
