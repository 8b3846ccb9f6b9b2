/*
 * Runs ListSongActivity under Robolectric against the real song folder from
 * SongRepository.getRootSongPath(). The tests cover the example copy on first start, folder
 * browsing, title search, the delete confirmations, the pro-only share and import through
 * DirDialogActivity, the file provider's type and the storage permission request. Helpers start an
 * activity and drain the main looper, then read each row as a "title|detail" string built from a
 * fresh adapter view, so assertions see the list as the adapter draws it. Storage is granted
 * before each test, and the pro purchase and feature flags are reset after it, so a test that
 * calls buyPro leaves the next one free. openSrz fills the importer and pick fields that later
 * receiveResult calls need, so it must run first within a test.
 */
package com.welledor.songreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ActionMenuView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.welledor.songreader.billing.BillingHelper;
import com.welledor.songreader.billing.Purchase;
import com.welledor.songreader.util.FeatureFlags;
import com.welledor.songreader.util.SongRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

/** Issue 4: the song library (examples, browse, search, delete, share, import, file provider). */
@RunWith(RobolectricTestRunner.class)
public class SongLibraryTest {

    /**
     * The SKU that buyPro records and backToFree consumes; both must use the same value, or pro
     * stays on for the next test.
     */
    private static final String PRO_SKU = "songreader_proversion";
    /**
     * Every file assertion and expected listing below is relative to this folder, resolved once
     * per test instance.
     */
    private final File root = new File(SongRepository.getRootSongPath());

    @Before
    public void grantStorage() {
        // With storage already granted, ListSongActivity has no reason to ask;
        // deniedStorageIsNotAskedForAgainOnResume overrides this with denyPermissions.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void backToFree() {
        // Consumes whatever pro purchase buyPro recorded and turns every feature flag off, so each
        // test starts as the free version; the callback ignores the consume result.
        new BillingHelper(RuntimeEnvironment.getApplication(), null)
                .consumeAsync(new Purchase(PRO_SKU, null), (p, r) -> { });
        FeatureFlags.disableAll();
    }

    private static void buyPro() {
        // The payload is the current time as dd.MM.yyyy HH:mm:ss, the form that ProVersionTest
        // shows verifyDeveloperPayload accepting.
        BillingHelper.recordPurchaseForTest(
                new Purchase(PRO_SKU, new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date())));
    }

    private static ListSongActivity start(Intent intent) {
        // setup() runs create, start and resume; the idle afterwards runs work posted during
        // start, so rows are in the adapter when this returns.
        ListSongActivity a = Robolectric.buildActivity(ListSongActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.lvSongList);
    }

    /** Each row as "title|detail". */
    private static List<String> rows(Activity a) {
        // Builds a fresh view for each position with a null convertView instead of reading
        // on-screen children, so rows below the visible area are included too.
        ListView lv = list(a);
        Adapter ad = lv.getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < ad.getCount(); i++) {
            View v = ad.getView(i, null, lv);
            TextView t = (TextView) v.findViewById(R.id.txtDirName);
            TextView d = (TextView) v.findViewById(R.id.txtDirDetail);
            // Folder rows have txtDirName and txtDirDetail; a row without them is a song row, read
            // from txtSongName and txtSongDetail. The root gives "examples|SongCount:2", and the
            // parent row, whose detail is empty, gives "..|".
            if (t == null) {
                t = (TextView) v.findViewById(R.id.txtSongName);
                d = (TextView) v.findViewById(R.id.txtSongDetail);
            }
            out.add(t.getText() + "|" + d.getText());
        }
        return out;
    }

    /** Clicks the view id in the row whose title starts with name. */
    private static void click(Activity a, String name, int id) {
        List<String> rows = rows(a);
        for (int i = 0; i < rows.size(); i++) {
            // Matching name plus "|" means the whole title must be equal: "examples" matches
            // "examples|SongCount:2" but would not match a row titled "examples2".
            if (rows.get(i).startsWith(name + "|")) {
                // The view clicked is a newly built row, not the one on screen, so its listener
                // must already be attached when the adapter builds it.
                list(a).getAdapter().getView(i, null, list(a)).findViewById(id).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The message lists the rows that were present, to show why the name was not found.
        throw new AssertionError(name + " not in " + rows);
    }

    private static AlertDialog latestAlert() {
        // Callers assume the dialog shown last is an AlertDialog; the cast fails otherwise.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(AlertDialog d, int which) {
        // Idling after the click lets work the button handler posted, such as a delete and the
        // list refresh, finish before the caller asserts.
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartCopiesBothExamplesOnce() throws Exception {
        // The first start copies Invention1 and ForElise into examples, each with song.xml and a
        // first page image; ForElise has at least five pages.
        start(new Intent());
        File examples = new File(root, "examples");
        for (String song : new String[] {"Invention1", "ForElise"}) {
            assertTrue(song, new File(examples, song + "/song.xml").isFile());
            assertTrue(song, new File(examples, song + "/songPage_0001.jpg").isFile());
        }
        assertTrue(new File(examples, "ForElise/songPage_0005.jpg").isFile());

        // Deleting ForElise and then starting again must leave it missing, which shows the copy
        // runs once only and not whenever an example folder is absent.
        new SongRepository().deleteSongDirectory(new File(examples, "ForElise"));
        start(new Intent());
        assertFalse("examples are copied on the first start only", new File(examples, "ForElise").exists());
    }

    @Test
    public void browseIntoExamplesAndBackListsSongsWithPageCounts() {
        ListSongActivity a = start(new Intent());
        // At first start the root holds only the examples folder, and its detail counts the 2
        // songs inside.
        assertEquals(List.of("examples|SongCount:2"), rows(a));
        // A true visible rect means at least part of the first row is on screen and not hidden by
        // the ad banner.
        assertTrue("the free version's banner leaves the rows room",
                list(a).getChildAt(0).getGlobalVisibleRect(new Rect()));

        click(a, "examples", R.id.txtDirName);
        assertEquals(new File(root, "examples"), a.getSelectedDirectory());
        List<String> inside = rows(a);
        // Inside a folder the ".." row comes first; the order of the two songs is not fixed, hence
        // containsAll and a size of 3.
        assertEquals("..|", inside.get(0));
        assertTrue(inside.toString(), inside.containsAll(List.of("Invention 1|PageCount:2", "For Elise|PageCount:5")));
        assertEquals(3, inside.size());

        click(a, "..", R.id.txtDirName);
        assertEquals(List.of("examples|SongCount:2"), rows(a));

        // The cmdFolder button also enters the folder. The first back press returns to the root
        // and keeps the activity open; only a second back press at the root finishes it.
        click(a, "examples", R.id.cmdFolder);
        a.onBackPressed();
        assertEquals(List.of("examples|SongCount:2"), rows(a));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue("back at the root leaves the list", a.isFinishing());
    }

    @Test
    public void searchFromTheActionBarFindsByTitle() {
        ListSongActivity a = start(new Intent());
        // The decor view is walked for the action bar's menu view, and the item is found by its
        // title "Search". Expanding it gives an action view whose first child is the SearchView.
        ActionMenuView bar = findActionMenu(a.getWindow().getDecorView());
        android.view.MenuItem item = null;
        for (int i = 0; i < bar.getMenu().size(); i++) {
            if ("Search".contentEquals(bar.getMenu().getItem(i).getTitle())) item = bar.getMenu().getItem(i);
        }
        assertNotNull(item);
        item.expandActionView();
        SearchView search = (SearchView) ((ViewGroup) item.getActionView()).getChildAt(0);

        // Submitting fires the search, which shows a toast with the query. "elise" finds "For
        // Elise", which sits inside examples, so the search ignores case and looks into
        // subfolders.
        search.setQuery("elise", true);
        assertEquals("You searched for: elise", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("For Elise|PageCount:5"), rows(a));

        search.setQuery("no such song", true);
        // With no match the adapter is empty, without even a ".." row.
        assertEquals(0, list(a).getAdapter().getCount());

        // Collapsing the search restores the plain root listing.
        item.collapseActionView();
        assertEquals(List.of("examples|SongCount:2"), rows(a));
    }

    /**
     * Depth-first walk that returns the first ActionMenuView it finds, or null if the tree has
     * none.
     */
    private static ActionMenuView findActionMenu(View v) {
        if (v instanceof ActionMenuView) return (ActionMenuView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ActionMenuView found = findActionMenu(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void deleteSongAfterConfirm() {
        ListSongActivity a = start(new Intent());
        click(a, "examples", R.id.txtDirName);
        click(a, "Invention 1", R.id.cmdDeleteSong);
        // The positive button confirms the delete: the song folder is removed, and the list
        // refreshes in place to ".." and the remaining song.
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(root, "examples/Invention1").exists());
        assertEquals(List.of("..|", "For Elise|PageCount:5"), rows(a));
    }

    @Test
    public void deleteFolderOnlyWithoutSubfolders() throws Exception {
        // The empty folder is made before the start so that the first root listing includes it.
        assertTrue(new File(root, "jazz").mkdirs());
        ListSongActivity a = start(new Intent());
        // The copy happens after the start, so the root is left and entered again to reload the
        // listing with the loose song in it.
        org.apache.commons.io.FileUtils.copyDirectory(new File(root, "examples/ForElise"), new File(root, "ForElise"));
        click(a, "examples", R.id.txtDirName);
        click(a, "..", R.id.txtDirName);

        // examples still holds song folders, so the delete only shows the "not empty" notice,
        // which has just a neutral button, and nothing is deleted.
        click(a, "examples", R.id.cmdDeleteDir);
        AlertDialog notice = latestAlert();
        assertEquals(a.getString(R.string.list_song_delete_dir_notempty), shadowOf(notice).getMessage().toString());
        press(notice, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(new File(root, "examples/ForElise/song.xml").exists());

        // jazz is empty, so it gets the real confirmation text, and the positive button removes
        // it.
        click(a, "jazz", R.id.cmdDeleteDir);
        AlertDialog confirm = latestAlert();
        assertEquals(a.getString(R.string.list_song_delete_dir_text), shadowOf(confirm).getMessage().toString());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(root, "jazz").exists());
        assertEquals("folders come before songs", List.of("examples|SongCount:2", "For Elise|PageCount:5"), rows(a));
    }

    @Test
    public void withoutProShareAndImportShowTheBuyDialog() {
        ListSongActivity a = start(new Intent());
        click(a, "examples", R.id.txtDirName);
        // In the free version, share shows the buy dialog instead of starting the chooser.
        click(a, "For Elise", R.id.cmdShare);
        AlertDialog buy = latestAlert();
        assertEquals(a.getString(R.string.buypro_availableonly_in_pro_title), shadowOf(buy).getTitle().toString());
        assertNull(shadowOf(a).getNextStartedActivity());

        // The archive need not exist: the import is refused after the picker answers, before any
        // file is read. assertNotSame checks that the second buy dialog is a new one.
        DirDialogActivity picker = openSrz(new File(root, "Shared.srz"));
        picker.findViewById(R.id.fdButtonSelect).performClick();
        // Hands the picker's result intent to the importer as the answer to its pick request.
        shadowOf(importer).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertNotSame(buy, latestAlert());
        assertEquals(a.getString(R.string.buypro_availableonly_in_pro_title), shadowOf(latestAlert()).getTitle().toString());
        // Only examples remains, so no _share folder was made and nothing was unpacked.
        assertEquals("nothing shared or imported", List.of("examples"), List.of(root.list()));
    }

    private File shareForElise() throws Exception {
        // The device's own share chooser, which the app checks for before starting it.
        ComponentName chooserActivity = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // Registers the chooser activity with a default-category ACTION_CHOOSER filter so that a
        // resolve for the share chooser finds it.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(chooserActivity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(chooserActivity, filter);
        ListSongActivity a = start(new Intent());
        click(a, "examples", R.id.txtDirName);
        click(a, "For Elise", R.id.cmdShare);
        // A share writes the archive to _share/<folder name>.srz under the root and sends its file
        // URI as EXTRA_STREAM, wrapped in a chooser.
        File srz = new File(root, "_share/ForElise.srz");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The latest toast is in the failure message because it carries the app's reason when it
        // refuses to share.
        assertNotNull("no chooser started: " + ShadowToast.getTextOfLatestToast(), chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(srz), send.getParcelableExtra(Intent.EXTRA_STREAM));
        return srz;
    }

    @Test
    public void proSharesTheSongAsSrz() throws Exception {
        buyPro();
        File srz = shareForElise();
        // Entries sit at the top of the zip without a folder prefix, so the archive holds the song
        // folder's contents.
        try (ZipFile zip = new ZipFile(srz)) {
            assertNotNull(zip.getEntry("song.xml"));
            assertNotNull(zip.getEntry("songPage_0005.jpg"));
        }
    }

    /**
     * Set by openSrz. receiveResult needs the same activity and requesting intent to deliver the
     * picker's answer.
     */
    private ListSongActivity importer;
    private Intent pick;

    /** Opens the .srz with the list as a file viewer would, and starts the folder picker it asks for. */
    private DirDialogActivity openSrz(File srz) {
        // A VIEW intent with the application/srz type, as a file viewer would send. The importer
        // answers by starting the folder picker at the song root.
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(srz), "application/srz");
        importer = start(view);
        pick = shadowOf(importer).getNextStartedActivity();
        assertEquals("com.welledor.songreader.DirDialogActivity", pick.getAction());
        assertEquals(root.getPath(), pick.getStringExtra("START_PATH"));
        // The picker is built with a copy of the intent the importer asked for, so it sees the
        // same START_PATH.
        return Robolectric.buildActivity(DirDialogActivity.class, new Intent(pick)).setup().get();
    }

    @Test
    public void proImportsTheSrzIntoAChosenFolderAndAsksBeforeOverwrite() throws Exception {
        buyPro();
        File srz = shareForElise();

        DirDialogActivity picker = openSrz(srz);
        // "New" shows the create row. Create makes root/imported, then finishes the picker with
        // RESULT_OK and that folder as its result.
        picker.findViewById(R.id.fdButtonNew).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.fdLinearLayoutCreate).getVisibility());
        ((TextView) picker.findViewById(R.id.fdEditTextFile)).setText("imported");
        picker.findViewById(R.id.fdButtonCreate).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(importer).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Importing ForElise.srz into imported gives imported/ForElise, named after the archive
        // without its extension.
        File imported = new File(root, "imported/ForElise");
        assertTrue(new File(imported, "song.xml").isFile());
        assertTrue(new File(imported, "songPage_0005.jpg").isFile());
        // A marker file that shows below whether a later import replaced the whole folder or only
        // added to it.
        assertTrue(new File(imported, "stale.txt").createNewFile());

        picker = openSrz(srz);
        ListView dirs = picker.getListView();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < dirs.getAdapter().getCount(); i++) {
            // Picker rows are maps keyed "key" with the folder name; _share is left out, and
            // examples and imported are the only other folders.
            names.add((String) ((java.util.Map) dirs.getAdapter().getItem(i)).get("key"));
        }
        assertEquals("_share is hidden", List.of("examples", "imported"), names);
        // Choosing a folder that already holds ForElise asks before overwriting. Yes returns the
        // existing song folder as RESULT_OVERWRITE, and the import replaces that folder, so
        // stale.txt is gone.
        shadowOf(dirs).performItemClick(names.indexOf("imported"));
        picker.findViewById(R.id.fdButtonSelect).performClick();
        AlertDialog overwrite = latestAlert();
        assertEquals(picker.getString(R.string.dir_dialog_err_filecheck_songreader), shadowOf(overwrite).getMessage().toString());
        press(overwrite, AlertDialog.BUTTON_POSITIVE);
        assertEquals(imported.getPath(), shadowOf(picker).getResultIntent().getStringExtra("RESULT_OVERWRITE"));
        shadowOf(importer).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(new File(imported, "song.xml").isFile());
        assertFalse("the old folder was replaced", new File(imported, "stale.txt").exists());
    }

    @Test
    public void keyboardMakesTheNewFolderAndANonZipImportWarns() throws Exception {
        buyPro();
        // The file is in the cache dir, outside the song root, so the root listing checked at the
        // end holds only folders. Its text is not a zip.
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Broken.srz");
        org.apache.commons.io.FileUtils.writeStringToFile(broken, "no zip", "UTF-8");
        DirDialogActivity picker = openSrz(broken);
        picker.findViewById(R.id.fdButtonNew).performClick();
        TextView name = (TextView) picker.findViewById(R.id.fdEditTextFile);
        name.setText("jazz");
        name.onEditorAction(name.getImeOptions() & EditorInfo.IME_MASK_ACTION); // the keyboard's action key
        // The keyboard's action key creates the folder as the Create button does.
        assertTrue(new File(root, "jazz").isDirectory());

        picker.findViewById(R.id.fdButtonSelect).performClick();
        shadowOf(importer).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The failed import shows a custom toast view; its text view starts with the zip import
        // error string.
        TextView warning = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertTrue(warning.getText().toString(), warning.getText().toString().startsWith(importer.getString(R.string.shareitem_error_import_zip)));
        // Sorted because File.list gives no order. Only examples and the new empty jazz folder
        // remain, so nothing was unpacked.
        assertEquals("nothing imported", List.of("examples", "jazz"), List.of(root.list()).stream().sorted().toList());
    }

    @Test
    public void fileProviderAnswersTheSongArchiveType() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The file's path is reused under the content scheme and the provider's authority; the
        // file need not exist for a type lookup.
        Uri uri = Uri.fromFile(new File(root, "_share/ForElise.srz")).buildUpon()
                .scheme("content").authority("com.welledor.songreader.provider").build();
        assertEquals("application/srz", resolver.getType(uri));
        assertArrayEquals(new String[] {"application/srz"}, resolver.getStreamTypes(uri, "*/*"));
        // The provider reports the srz type for both queries, but opening the URI throws
        // FileNotFoundException.
        try {
            resolver.openInputStream(uri).close();
            fail("the provider opens no file (openFile is ContentProvider's own)");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void importPickerWithoutAnswerOrStartFolderCrashesNothing() throws Exception {
        buyPro();
        // Any.srz does not exist; a cancel with null data must leave the importer running.
        openSrz(new File(root, "_share/Any.srz"));
        shadowOf(importer).receiveResult(pick, Activity.RESULT_CANCELED, null); // the picker ended with no answer
        assertFalse(importer.isFinishing());

        // a missing start folder lists the file-system root, which back then leaves
        DirDialogActivity picker = Robolectric.buildActivity(DirDialogActivity.class,
                new Intent(pick).putExtra("START_PATH", new File(root, "gone").getPath())).setup().get();
        // Back is sent as a down and up pair; on the file-system root shown for a missing start
        // folder, it finishes the picker.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void deniedStorageIsNotAskedForAgainOnResume() {
        // With storage denied, setup makes the list request it; the test reads that request and
        // answers it as denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ListSongActivity> list = Robolectric.buildActivity(ListSongActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(list.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        list.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        list.pause().resume(); // the closing dialog resumes the list
        // The same request object means the pause and resume made no new permission request.
        assertSame(asked, shadowOf(list.get()).getLastRequestedPermission());
    }
}
