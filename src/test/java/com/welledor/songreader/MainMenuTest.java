/*
 * Drives the launch screens under Robolectric, with FrameSurfaceView standing in for every
 * SurfaceView. It covers the splash handing over to the main menu, the menu buttons, settings
 * chosen through preference dialogs and read back through PreferenceUtil, and the dialogs the song
 * list and page editor show on a first visit. Every action that posts work to the main looper is
 * followed by idle, so dialogs and started intents exist before the assertions. Launches inside
 * one test share the app's saved state, which is why a second list launch shows no first-visit
 * dialogs.
 */
package com.welledor.songreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.welledor.songreader.billing.BillingHelper;
import com.welledor.songreader.billing.Purchase;
import com.welledor.songreader.util.FeatureFlags;
import com.welledor.songreader.util.PreferenceUtil;
import com.welledor.songreader.util.SongRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Splash, main menu, settings, about, tutorial and help overlays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameSurfaceView.class)
public class MainMenuTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs every task queued on the main looper; clicks and navigation post their effects rather
     * than running them at once.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListSongActivity launchList() {
        // The list is launched with storage writing already granted, as on a device where the user
        // allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListSongActivity list = Robolectric.buildActivity(ListSongActivity.class).setup().get();
        idle();
        return list;
    }

    /** Picks a navigation entry as the drop-down does (Robolectric's setSelection(int) would fire twice). */
    public static void navigate(Activity activity, int position) {
        // Throws a NullPointerException if the window holds no Spinner.
        findSpinner(activity.getWindow().getDecorView()).setSelection(position, false);
        idle();
    }

    /**
     * Searches the view tree depth-first in child order; the first Spinner met wins, and null
     * means there is none. The loop's instanceof test keeps it from casting a view that is not a
     * group.
     */
    private static Spinner findSpinner(View view) {
        if (view instanceof Spinner) {
            return (Spinner) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Spinner found = findSpinner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void splashWaitedOutOpensMainMenu() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idle();
        assertTrue(((AnimationDrawable) splash.findViewById(R.id.SplashImageView).getBackground()).isRunning());
        Intent next = null;
        // Polls up to 120 times at 50 ms, about six seconds, for the splash to start the next
        // activity on its own.
        for (int i = 0; i < 120 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash started no activity without a touch", next);
        assertEquals(SongReaderMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainMenuButtonsOpenTheirScreens() {
        SongReaderMainActivity menu = Robolectric.buildActivity(SongReaderMainActivity.class).setup().get();
        menu.findViewById(R.id.cmdCreateSong).performClick();
        Intent create = shadowOf(menu).getNextStartedActivity();
        assertEquals("com.welledor.songreader.CreateSongActivity", create.getAction());
        assertEquals("DLG_CREATE", create.getStringExtra("DLG_TYPE"));
        // Resolving the intent checks that the manifest declares an activity for this action.
        assertNotNull(app.getPackageManager().resolveActivity(create, 0));

        // Parallel arrays: button i must start screens[i].
        int[] buttons = {R.id.cmdPlaySong, R.id.cmdSettings, R.id.cmdAbout};
        Class<?>[] screens = {ListSongActivity.class, SongReaderConfigActivity.class, AboutActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // Started intents are only recorded, not launched, so the about screen is built separately
        // to check that its content is shown.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0).isShown());

        assertFalse(menu.isFinishing());
        menu.findViewById(R.id.cmdExit).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void settingsAreReadBackThroughPreferenceUtil() {
        // Before any setting is saved, the countdown reads as 4.
        assertEquals(4, PreferenceUtil.getPlayCountDown(app));
        SongReaderConfigActivity settings = Robolectric.buildActivity(SongReaderConfigActivity.class).setup().get();
        idle();
        ListPreference resolution = (ListPreference) settings.findPreference("prefScreenResolution");
        EditTextPreference countDown = (EditTextPreference) settings.findPreference("prefPlayCountDown");

        // Row 0 is the resolution list; the third item of its dialog, index 2, is picked.
        settings.getListView().performItemClick(null, 0, 0);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        String[] xy = app.getResources().getStringArray(R.array.screenResolutionValuesXY);
        String[] yx = app.getResources().getStringArray(R.array.screenResolutionValuesYX);
        assertEquals(resolution.getEntryValues()[2], PreferenceUtil.getResolutionPreference(app));
        // Given the two orientation value arrays, getSelectedIndex finds the saved value back at
        // index 2.
        assertEquals(2, PreferenceUtil.getSelectedIndex(app, xy, yx));

        // Row 1 opens the countdown edit dialog; the typed text is saved on the positive button
        // and read back as the number 7.
        settings.getListView().performItemClick(null, 1, 1);
        idle();
        countDown.getEditText().setText("7");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(7, PreferenceUtil.getPlayCountDown(app));
    }

    @Test
    public void listShowsTutorialHelpAndAboutFromNavigation() throws Exception {
        ListSongActivity list = launchList();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Dialogs are listed in the order they were shown: the help overlay first, then the
        // tutorial over it.
        assertEquals(2, shown.size());
        assertHelpOverlay(shown.get(0));
        AlertDialog tutorial = (AlertDialog) shown.get(1);
        assertEquals(app.getString(R.string.tutorial_title), shadowOf(tutorial).getTitle().toString());
        tutorial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(tutorial.isShowing());

        // Closed, the navigation shows icon and title; open, each row has its description too.
        Spinner navigation = findSpinner(list.getWindow().getDecorView());
        assertTrue(navigation.getSelectedView().findViewById(R.id.navTitle).isShown());
        assertEquals(View.GONE, navigation.getSelectedView().findViewById(R.id.navDescription).getVisibility());
        View row = navigation.getAdapter().getDropDownView(0, null, navigation);
        assertEquals(View.VISIBLE, row.findViewById(R.id.navDescription).getVisibility());

        // Navigation entry 2 starts the settings; entry 3, used in assertAboutText, opens the
        // about dialog.
        navigate(list, 2);
        assertEquals(SongReaderConfigActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        assertAboutText(list, R.string.about_free);

        // Second visit: neither tutorial nor help overlay.
        launchList();
        // The two first-visit dialogs plus the about dialog make three, so the second launch must
        // add none.
        assertEquals(3, ShadowDialog.getShownDialogs().size());

        // First visit of the page editor shows its own overlay.
        String song = SongRepository.getRootSongPath() + File.separator + "examples" + File.separator + "Invention1";
        Intent edit = new Intent(app, EditSongActivity.class).putExtra("SONG_ROOT_PATH", song);
        ActivityController<EditSongActivity> editor = Robolectric.buildActivity(EditSongActivity.class, edit).setup();
        idle();
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertNotNull(overlay.findViewById(R.id.coach_mark_master_view));
        assertHelpOverlay(overlay);
        editor.pause(); // ends the render thread
    }

    @Test
    public void aboutShowsProTextOncePurchased() throws Exception {
        // A purchase recorded for the test makes the list behave as the paid version.
        Purchase purchase = new Purchase("songreader_proversion", "01.01.2024 10:00:00");
        BillingHelper.recordPurchaseForTest(purchase);
        try {
            assertAboutText(launchList(), R.string.about_pro);
        } finally {
            // Consuming the purchase and disabling the feature flags in finally keeps later tests
            // on the free version, even when the assertion fails.
            new BillingHelper(app, null).consumeAsync(purchase, (p, r) -> { });
            FeatureFlags.disableAll();
        }
    }

    /**
     * Checks that the overlay text uses a typeface other than both the platform default and a
     * plain TextView's, then that tapping the whole overlay view closes it.
     */
    private void assertHelpOverlay(Dialog overlay) {
        TextView text = (TextView) overlay.findViewById(R.id.helpTextView1);
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());
        assertNotEquals(new TextView(app).getTypeface(), text.getTypeface());
        overlay.findViewById(R.id.coach_mark_master_view).performClick();
        idle();
        assertFalse(overlay.isShowing());
    }

    private void assertAboutText(ListSongActivity list, int versionText) {
        // Opens the about dialog from navigation entry 3 and checks that it names the given
        // edition and the version and has legal text.
        navigate(list, 3);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog && about.isShowing());
        String info = ((TextView) about.findViewById(R.id.info_text)).getText().toString();
        assertTrue(info, info.contains(app.getString(versionText)) && info.contains("Version 1.0"));
        assertTrue(((TextView) about.findViewById(R.id.legal_text)).getText().length() > 0);
        about.dismiss();
        idle();
        // Dismissing the about dialog sets the navigation back to its first entry.
        assertEquals(0, list.getSupportActionBar().getSelectedNavigationIndex());
    }
}
