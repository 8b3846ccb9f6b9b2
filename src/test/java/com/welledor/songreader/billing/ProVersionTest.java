/*
 * Checks the split between the free and pro versions: the start check, the buy screen, the gate on
 * share, import and find staves, the ad banner, crash-report setup, and the stored pro date.
 * Purchases are recorded straight into BillingHelper for tests and consumed again after each test,
 * together with clearing the feature flags, so no test inherits pro. Shared helpers start the list
 * and drain the main looper, share the first example, answer the import picker directly, and run
 * find staves in the editor. setupAndPurchaseListenerBranches drives ProSetupListener and
 * ProPurchaseListener by hand against one ProVersionHelper.
 */
package com.welledor.songreader.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.welledor.songreader.BuyProActivity;
import com.welledor.songreader.CreateSongActivity;
import com.welledor.songreader.EditSongActivity;
import com.welledor.songreader.FrameSurfaceView;
import com.welledor.songreader.ListSongActivity;
import com.welledor.songreader.R;
import com.welledor.songreader.util.FeatureFlags;
import com.welledor.songreader.util.PreferenceUtil;
import com.welledor.songreader.util.SongRepository;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.acra.ReportingInteractionMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Pro version: the check at start, the buy screen, the pro gate, ads and crash reports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameSurfaceView.class)
public class ProVersionTest {

    /**
     * Must equal the SKU that recordPurchase records; the consume in consumeRecordedPurchase
     * matches on it.
     */
    private static final String PRO_SKU = "songreader_proversion";
    private Application app;

    @Before
    public void grant() {
        app = RuntimeEnvironment.getApplication();
        // Storage and camera are granted up front so that no permission request interrupts the
        // flows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void consumeRecordedPurchase() {
        // Undoes any recordPurchase and clears the feature flags so the next test starts free.
        new BillingHelper(app, null).consumeAsync(new Purchase(PRO_SKU, null), (purchase, result) -> { });
        FeatureFlags.disableAll();
    }

    private static void recordPurchase() {
        // The payload is the current time as dd.MM.yyyy HH:mm:ss, a form verifyDeveloperPayload
        // accepts (see the date checked below).
        BillingHelper.recordPurchaseForTest(new Purchase(PRO_SKU, new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date())));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestAlertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert exists or the latest one was dismissed, so a null here means
        // no alert is up.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    private String buyDialogTitle() {
        return app.getString(R.string.buypro_availableonly_in_pro_title);
    }

    private ListSongActivity startList(Intent intent) {
        ListSongActivity list = Robolectric.buildActivity(ListSongActivity.class, intent).setup().get();
        idle();
        return list;
    }

    /** Opens the examples folder in the list, then clicks the first song row's share button. */
    private void shareFirstExample(ListSongActivity list) {
        ListView lv = (ListView) list.findViewById(R.id.lvSongList);
        // At the root, row 0 is the examples folder. Inside it the ".." row comes first, so the
        // last row is a song row with a share button.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.cmdFolder).performClick();
        int last = lv.getAdapter().getCount() - 1;
        lv.getAdapter().getView(last, null, lv).findViewById(R.id.cmdShare).performClick();
        idle();
    }

    /** Opens a shared song file in the list as the app's VIEW filter does; the folder picker answers target. */
    private void importShared(File srz, File target) {
        ListSongActivity importer = startList(new Intent(Intent.ACTION_VIEW, Uri.fromFile(srz)));
        // The importer's pick request is read back, and the picker is skipped: its result is
        // answered with RESULT_PATH set to target.
        Intent pick = shadowOf(importer).getNextStartedActivityForResult().intent;
        assertEquals("com.welledor.songreader.DirDialogActivity", pick.getAction());
        shadowOf(importer).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", target.getPath()));
        idle();
    }

    private void findStaves() {
        Intent edit = new Intent("com.welledor.songreader.EditSongActivity");
        edit.putExtra("SONG_ROOT_PATH", SongRepository.getRootSongPath() + "/examples/ForElise");
        // The editor opens examples/ForElise, and its find-staves menu item is clicked.
        ActivityController<EditSongActivity> editor = Robolectric.buildActivity(EditSongActivity.class, edit).setup();
        idle();
        shadowOf(editor.get()).clickMenuItem(R.id.cmdFindStave);
        idle();
        editor.pause(); // ends the render thread
    }

    @Test
    public void freeStartOffersBuyEntryThatOpensBuyScreen() {
        ListSongActivity list = startList(new Intent());
        assertFalse(PreferenceUtil.isProVersion(app));
        // The free list has 6 navigation items and the pro list has 5; item 5 opens
        // BuyProActivity.
        assertEquals(6, list.getSupportActionBar().getNavigationItemCount());
        list.getSupportActionBar().setSelectedNavigationItem(5);
        idle();
        assertEquals(BuyProActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeVersionGatesShareImportAndFindStavesBehindBuyDialog() {
        ListSongActivity list = startList(new Intent());
        shareFirstExample(list);
        assertEquals(buyDialogTitle(), latestAlertTitle());
        // The buy dialog's positive button opens the buy screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(BuyProActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // The archive does not exist; the gate shows the buy dialog once the picker answers,
        // before anything is read.
        importShared(new File(app.getCacheDir(), "shared.srz"), new File(SongRepository.getRootSongPath()));
        assertEquals(buyDialogTitle(), latestAlertTitle());

        findStaves();
        assertEquals(buyDialogTitle(), latestAlertTitle());
    }

    @Test
    public void adsShowInFreeListAndHideInProListAndCreateSong() {
        ListSongActivity list = startList(new Intent());
        // The free list shows the banner; leaving it logs exactly one InterstitialAd entry.
        assertEquals(View.VISIBLE, list.findViewById(R.id.admobview).getVisibility());
        // leaving the list shows the interstitial made in onResume
        list.onBackPressed();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

        CreateSongActivity create = Robolectric.buildActivity(CreateSongActivity.class,
                new Intent("com.welledor.songreader.CreateSongActivity").putExtra("DLG_TYPE", "DLG_CREATE")).setup().get();
        // The create screen hides the banner even in the free version.
        assertEquals(View.GONE, create.findViewById(R.id.admobview).getVisibility());

        recordPurchase();
        // A purchase recorded before a new start makes that list hide the banner.
        ListSongActivity pro = startList(new Intent());
        assertEquals(View.GONE, pro.findViewById(R.id.admobview).getVisibility());
    }

    @Test
    public void buyWithoutStoreEndsInErrorAlertAndStaysFree() {
        // Tests record no purchase here, so buying ends in the error alert, the button stays
        // enabled, and no pro date is stored.
        BuyProActivity buy = Robolectric.buildActivity(BuyProActivity.class).setup().get();
        Button button = (Button) buy.findViewById(R.id.cmdBuyPro);
        assertTrue(button.isEnabled());
        button.performClick();
        idle();
        assertEquals(app.getString(R.string.buypro_error_title), latestAlertTitle());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error purchasing"));
        assertTrue(button.isEnabled());
        assertFalse(PreferenceUtil.isProVersion(app));
    }

    @Test
    public void purchaseOnBuyScreenUnlocksProAndShowsSuccess() {
        BuyProActivity buy = Robolectric.buildActivity(BuyProActivity.class).setup().get();
        // The purchase is recorded after the screen is built but before the click, and the click
        // finds it. The result is the success alert, a disabled button, a stored pro date and demo
        // mode on.
        recordPurchase();
        Button button = (Button) buy.findViewById(R.id.cmdBuyPro);
        button.performClick();
        idle();
        assertEquals(app.getString(R.string.buypro_sucess_title), latestAlertTitle());
        assertFalse(button.isEnabled());
        assertEquals("Already bougth", button.getText().toString());
        assertTrue(PreferenceUtil.isProVersion(app));
        assertTrue(FeatureFlags.isDemoMode());
    }

    @Test
    public void recordedPurchaseMakesNextStartPro() {
        recordPurchase();
        ListSongActivity list = startList(new Intent());
        assertEquals(5, list.getSupportActionBar().getNavigationItemCount());
        shareFirstExample(list);
        // Sharing as pro writes exactly one archive into _share, with no buy dialog.
        File[] shared = new File(SongRepository.getRootSongPath(), "_share").listFiles();
        assertEquals(1, shared.length);
        assertNotEquals(buyDialogTitle(), latestAlertTitle());

        File target = new File(SongRepository.getRootSongPath(), "imported");
        target.mkdir();
        importShared(shared[0], target);
        assertNotEquals(buyDialogTitle(), latestAlertTitle());
        // The import unpacks into a single song folder under target.
        assertTrue(new File(target.listFiles()[0], "song.xml").isFile());

        findStaves();
        // As pro, find staves shows its info dialog instead of the buy dialog.
        assertEquals(app.getString(R.string.editsong_menu_findstave_info_title), latestAlertTitle());

        // A buy screen started while pro is disabled from the start.
        BuyProActivity buy = Robolectric.buildActivity(BuyProActivity.class).setup().get();
        Button button = (Button) buy.findViewById(R.id.cmdBuyPro);
        assertFalse(button.isEnabled());
        assertEquals("Already bougth", button.getText().toString());
    }

    @Test
    public void startInitsCrashReportsThatAskBeforeSending() throws Exception {
        // ACRA.init ran in SongReaderApplication.onCreate (else getErrorReporter throws)
        assertNotNull(ACRA.getErrorReporter());
        // a crash report waits for the user's consent in ACRA's dialog before anything is sent
        assertEquals(ReportingInteractionMode.DIALOG, ACRA.getConfig().mode());
        assertEquals(R.string.crash_dialog_text, ACRA.getConfig().resDialogText());
        // getActivityInfo throws if CrashReportDialog is not declared for the app, which fails the
        // test.
        app.getPackageManager().getActivityInfo(new ComponentName(app, CrashReportDialog.class), 0);
    }

    @Test
    public void proDateSavedAndClearedAndPayloadVerified() {
        assertFalse(PreferenceUtil.isProVersion(app));
        PreferenceUtil.saveProVersion(app);
        assertTrue(PreferenceUtil.isProVersion(app));
        PreferenceUtil.clearProVersion(app);
        assertFalse(PreferenceUtil.isProVersion(app));

        ProVersionHelper helper = new ProVersionHelper(null);
        // A timestamp payload and a null payload pass; "nonce" fails.
        assertTrue(helper.verifyDeveloperPayload(new Purchase(PRO_SKU, "01.02.2024 10:11:12")));
        assertFalse(helper.verifyDeveloperPayload(new Purchase(PRO_SKU, "nonce")));
        assertTrue(helper.verifyDeveloperPayload(new Purchase(PRO_SKU, null)));
    }

    @Test
    public void setupAndPurchaseListenerBranches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProVersionHelper helper = new ProVersionHelper(activity);
        boolean[] upgraded = {false};
        // The callback only flips upgraded, so the checks below can see whether a purchase
        // upgraded the app.
        helper.startSetup(() -> upgraded[0] = true, false);

        // a failed setup is reported only while billing is not enabled
        helper.setBillingEnabled(true);
        // With billing already enabled, a failed setup shows no alert.
        new ProSetupListener(helper, false).onSetupFinished(new BillingResult(3, "unavailable"));
        assertNull(latestAlertTitle());
        helper.setBillingEnabled(false);
        new ProSetupListener(helper, false).onSetupFinished(new BillingResult(3, "unavailable"));
        assertEquals(activity.getString(R.string.buypro_error_title), latestAlertTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // a setup without purchase clears a stored pro date
        PreferenceUtil.saveProVersion(activity);
        // A successful setup with no purchase on record clears the pro date saved just before.
        new ProSetupListener(helper, false).onSetupFinished(new BillingResult(0, "ok"));
        assertFalse(PreferenceUtil.isProVersion(activity));

        ProPurchaseListener purchases = new ProPurchaseListener(helper);
        // A pro purchase with a bad payload is rejected with the authenticity message.
        purchases.onPurchaseFinished(new BillingResult(0, "ok"), new Purchase(PRO_SKU, "forged"));
        assertEquals("Error purchasing. Authenticity verification failed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A purchase of another SKU changes nothing: no callback, no pro date, no demo mode.
        purchases.onPurchaseFinished(new BillingResult(0, "ok"), new Purchase("other_item", null));
        assertFalse(upgraded[0] || PreferenceUtil.isProVersion(activity) || FeatureFlags.isDemoMode());
        // A valid pro purchase runs the callback, stores the pro date and turns demo mode on.
        purchases.onPurchaseFinished(new BillingResult(0, "ok"), new Purchase(PRO_SKU, null));
        assertTrue(upgraded[0] && PreferenceUtil.isProVersion(activity) && FeatureFlags.isDemoMode());

        // a helper disposed of in the meantime leaves the stored pro date alone
        helper.dispose();
        // The pro date stored by the valid purchase survives a successful setup once the helper is
        // disposed.
        new ProSetupListener(helper, false).onSetupFinished(new BillingResult(0, "ok"));
        assertTrue(PreferenceUtil.isProVersion(activity));
    }
}
