/*
 * Drives CreateSongActivity through its lifecycle controller and checks the result on disk below
 * the repository's root song folder. Helpers write white JPEG pages into a temporary folder, open
 * the activity in create or edit mode, hand back activity results in the order a device does, and
 * read song.xml as text so the tests can assert on its contents. Each test covers one behaviour:
 * name and folder layout, the file picker, the camera, the page list, rotating and resizing all
 * pages, name checks and page numbering.
 */
package com.welledor.songreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welledor.songreader.model.Song;
import com.welledor.songreader.util.SongRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: create and edit a song: name, category, pages from files and camera, page list, rotate, resize. */
@RunWith(RobolectricTestRunner.class)
public class CreateSongTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File root;

    @Before
    public void setUp() {
        // Granted up front so the picture buttons start their activities instead of asking for
        // permission; the camera test denies CAMERA again to see the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = SongRepository.getRootSongFolder();
    }

    /**
     * The name may include a subfolder, which is created; the picture is a white w x h JPEG at
     * quality 90.
     */
    private File image(String name, int w, int h) throws IOException {
        File f = new File(tmp.getRoot(), name);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /**
     * A null path opens the create dialog, a path opens that song for editing; setup runs create,
     * start, resume and makes the activity visible.
     */
    private static ActivityController<CreateSongActivity> open(String songPath) {
        Intent intent = new Intent("com.welledor.songreader.CreateSongActivity");
        intent.putExtra("DLG_TYPE", songPath == null ? "DLG_CREATE" : "DLG_EDIT");
        if (songPath != null) {
            intent.putExtra("SONG_ROOT_PATH", songPath);
        }
        return Robolectric.buildActivity(CreateSongActivity.class, intent).setup();
    }

    /** A song on disk with the given pages (w, h pairs) and one region on its first page. */
    private String savedSong(int... sizes) throws IOException {
        SongRepository repository = new SongRepository();
        Song song = repository.newSong();
        song.setTitle("Moonlight Sonata");
        // The sizes are read in pairs, so savedSong(40, 20, 60, 30) adds a 40x20 page and then a
        // 60x30 page.
        for (int i = 0; i < sizes.length; i += 2) {
            repository.addPageImage(song, image("p" + i + ".jpg", sizes[i], sizes[i + 1]), true);
        }
        // The region spans x 4 to 36 and y 2 to 18; the resize test expects these values scaled by
        // 16 and 18.75.
        song.getLine(0).addRegion(4, 18, 36, 2);
        SongRepository.saveSongXml(song);
        return song.getFolderPath();
    }

    /** Returns a result the way a device does: the covering screen paused and stopped this one. */
    private static void receive(ActivityController<CreateSongActivity> controller, Intent request, Intent result) {
        // Pause and stop first, as when the started screen covers this one; restart brings it
        // back, the result is delivered, and only then does resume run.
        controller.pause().stop().restart();
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, result);
        controller.resume();
    }

    /** Picks the file through the app's file dialog request and hands back its RESULT_PATH. */
    private static void pick(ActivityController<CreateSongActivity> controller, File file) {
        controller.get().findViewById(R.id.cmdCreateSongGetExistPicture).performClick();
        // The started Intent is passed back as the request, so receiveResult can match it to the
        // request code the activity used.
        Intent request = shadowOf(controller.get()).getNextStartedActivity();
        // The reply copies the request and adds RESULT_PATH, the extra that carries the chosen
        // file.
        receive(controller, request, new Intent(request).putExtra("RESULT_PATH", file.getPath()));
    }

    private static String xml(File folder) {
        return SongRepository.readSongXml(folder.getPath());
    }

    /**
     * Sets the category field first and the name field last; the name checks later read the error
     * on the name field after both are filled.
     */
    private static void type(CreateSongActivity activity, String name, String category) {
        ((AutoCompleteTextView) activity.findViewById(R.id.autoCompleteDirName)).setText(category);
        ((EditText) activity.findViewById(R.id.txtSongName)).setText(name);
    }

    private static View row(CreateSongActivity activity, int pos) {
        ListView list = (ListView) activity.findViewById(R.id.lvSongPages);
        // Asks the adapter for a fresh row instead of a laid-out child, so its buttons can be
        // clicked without a layout pass.
        return list.getAdapter().getView(pos, null, list);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void nameAndCategorySavedOnPauseIntoCamelCaseFolder() throws Exception {
        // An empty new song leaves no folder behind.
        ActivityController<CreateSongActivity> empty = open(null);
        // The folder of a new song exists as soon as the screen opens, and is removed again when
        // an empty song is closed.
        File emptyFolder = empty.get().song.getFolder();
        assertTrue(emptyFolder.isDirectory());
        empty.pause().stop().destroy();
        assertFalse(emptyFolder.exists());

        // An existing category folder, which the category field must offer in its popup.
        new File(root, "classic").mkdirs();
        ActivityController<CreateSongActivity> controller = open(null);
        CreateSongActivity activity = controller.get();
        AutoCompleteTextView category = (AutoCompleteTextView) activity.findViewById(R.id.autoCompleteDirName);
        category.performClick();
        // The popup opened by the click only shows after the main looper runs its posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(category.isPopupShowing());
        assertEquals("classic", category.getAdapter().getItem(0).toString());

        // The asterisk and exclamation mark are dropped from the title, and the folder name below
        // also loses the space: "Moonlight* Sonata!" gives title "Moonlight Sonata" and folder
        // MoonlightSonata.
        type(activity, "Moonlight* Sonata!", "classic");
        assertEquals("Moonlight Sonata", activity.song.getTitle());
        pick(controller, image("a.jpg", 40, 20));
        // Pausing alone saves: the song moves into classic/MoonlightSonata with its page copied as
        // songPage_0001.jpg and its name in song.xml.
        controller.pause();

        File saved = new File(root, "classic/MoonlightSonata");
        assertEquals(saved.getPath(), activity.getSongRootPath());
        assertTrue(new File(saved, "songPage_0001.jpg").isFile());
        assertTrue(xml(saved).contains(">Moonlight Sonata</name>"));
        assertFalse(new File(root, "0001").exists());

        // Opened again for editing: name and category come back, and the song is no duplicate of itself.
        CreateSongActivity again = open(saved.getPath()).get();
        // Opening the saved song for editing fills both fields from disk.
        EditText name = (EditText) again.findViewById(R.id.txtSongName);
        assertEquals("Moonlight Sonata", name.getText().toString());
        assertEquals("classic", ((EditText) again.findViewById(R.id.autoCompleteDirName)).getText().toString());
        assertNull(name.getError());
    }

    @Test
    public void fileDialogBrowsesSelectsAndRejectsNonImages() throws Exception {
        File pictures = new File(tmp.getRoot(), "pictures");
        image("pictures/b.jpg", 30, 50);
        File text = new File(pictures, "a.txt");
        // A text file beside the picture, so the picker has a non-image to refuse.
        java.nio.file.Files.write(text.toPath(), "no picture".getBytes());
        ActivityController<CreateSongActivity> controller = open(null);
        CreateSongActivity create = controller.get();
        create.findViewById(R.id.cmdCreateSongGetExistPicture).performClick();
        Intent request = shadowOf(create).getNextStartedActivity();
        assertEquals("com.welledor.songreader.FileDialogActivity", request.getAction());
        assertEquals(11, request.getIntExtra("FILECHECK_MODE", 0));
        // The action resolves through the manifest to DirDialogActivity, so building that activity
        // from the same Intent reproduces what the device would start.
        assertEquals(DirDialogActivity.class.getName(),
                create.getPackageManager().resolveActivity(request, 0).activityInfo.name);

        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no size for a non-image
        // START_PATH points the dialog at the temporary folder, where pictures is the only entry.
        DirDialogActivity dialog = Robolectric.buildActivity(DirDialogActivity.class,
                new Intent(request).putExtra("START_PATH", tmp.getRoot().getPath())).setup().get();
        // In this mode the button for a new folder is hidden.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.fdButtonNew).getVisibility());
        ListView list = dialog.getListView();
        shadowOf(Looper.getMainLooper()).idle();
        // "/", "../", then the folder.
        assertEquals("pictures", ((java.util.Map<?, ?>) list.getAdapter().getItem(2)).get("key"));
        // Clicking the folder opens it and lists its contents.
        shadowOf(list).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pictures.getPath(), dialog.currentPath);
        // Without a format filter every file is listed: "/", "../", a.txt, b.jpg.
        assertEquals(4, list.getAdapter().getCount());

        // Position 2 is a.txt: selecting it shows the not-an-image toast and the dialog stays
        // open.
        shadowOf(list).performItemClick(2);
        dialog.findViewById(R.id.fdButtonSelect).performClick();
        assertFalse(dialog.isFinishing());
        assertEquals(create.getString(R.string.file_dialog_err_filecheck_img),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        // Position 3 is b.jpg: it is accepted and the dialog finishes with RESULT_OK.
        shadowOf(list).performItemClick(3);
        dialog.findViewById(R.id.fdButtonSelect).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The dialog's own result Intent is passed back, so the extras the create screen reads are
        // the ones the dialog really sets.
        receive(controller, request, shadowOf(dialog).getResultIntent());
        assertEquals(1, create.song.getLineCount());
        File page = new File(create.song.getFolder(), "songPage_0001.jpg");
        assertEquals(page, create.song.getLine(0).getFile());
        // 30 is the width of b.jpg, read from the copied page.
        assertEquals(30, create.song.getLine(0).getWidth());
        assertTrue(xml(create.song.getFolder()).contains(">songPage_0001.jpg</filename>"));
    }

    /** Stands in for the media provider that Android asks to scan a file:// capture target (targetSdk < 30). */
    public static class MediaScanProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call is answered with the file named by arg as an EXTRA_STREAM Uri; method and
            // extras are ignored.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraResultAddsCapturedPage() throws Exception {
        // Registers MediaScanProvider under MediaStore.AUTHORITY, so calls to that authority reach
        // it.
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
        // With CAMERA denied, the first click must ask for the permission and must not start the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<CreateSongActivity> controller = open(null);
        CreateSongActivity activity = controller.get();
        View takePicture = activity.findViewById(R.id.cmdCreateSongTakePicture);
        takePicture.performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(shadowOf(activity).getNextStartedActivity().getAction()));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        takePicture.performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture goes to a fixed file in external storage, which the activity reads once the
        // result arrives.
        File captured = new File(Environment.getExternalStorageDirectory(), IntentKeys.CAPTURE_FILE_NAME);
        assertEquals(Uri.fromFile(captured), output);

        // Moves a 20x40 JPEG to the capture target before the result is delivered.
        image("shot.jpg", 20, 40).renameTo(captured);
        // The result Intent is null, so the page can only come from the file named in
        // EXTRA_OUTPUT.
        receive(controller, capture, null);
        assertEquals(1, activity.song.getLineCount());
        assertEquals(40, activity.song.getLine(0).getHeight());
        assertTrue(new File(activity.song.getFolder(), "songPage_0001.jpg").isFile());
        // A row title is the 1-based position, a dot and the page's file name.
        assertEquals("1. songPage_0001.jpg", title(row(activity, 0)));
    }

    @Test
    public void pageListMovesDeletesAndEditsPages() throws Exception {
        ActivityController<CreateSongActivity> controller = open(null);
        CreateSongActivity activity = controller.get();
        // An empty category, so the song's folder lands straight in the root, as the edit Intent
        // below shows.
        type(activity, "Moonlight Sonata", "");
        for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) {
            pick(controller, image(name, 40, 20));
        }
        ListView list = (ListView) activity.findViewById(R.id.lvSongPages);
        // A one-element array, because the anonymous observer can only write to a final variable.
        final boolean[] refreshed = {false};
        list.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });

        // Moving the third page up gives the order 0001, 0003, 0002, both in memory and in
        // song.xml.
        row(activity, 2).findViewById(R.id.cmdUp).performClick();
        assertEquals("songPage_0003.jpg", activity.song.getLine(1).getFile().getName());
        assertTrue(xml(activity.song.getFolder()).matches(".*0001.jpg<.*0003.jpg<.*0002.jpg<.*"));
        // ButtonStateTask runs in the background; the sleep lets it finish and idling delivers its
        // list refresh to the observer.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("ButtonStateTask refreshed the list", refreshed[0]);

        // Moving the first page down gives 0003, 0001, 0002.
        row(activity, 0).findViewById(R.id.cmdDown).performClick();
        assertEquals("songPage_0001.jpg", activity.song.getLine(1).getFile().getName());

        // The third page is now songPage_0002.jpg; its file must be gone once the delete is
        // confirmed.
        File deleted = activity.song.getLine(2).getFile();
        row(activity, 2).findViewById(R.id.cmdDelImg).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the page by its 1-based number.
        assertEquals("Delete page 3?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(deleted.exists());
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(xml(activity.song.getFolder()).contains(deleted.getName()));

        // Editing a page saves the song first: the editor gets the folder after the rename, the
        // 0-based index 1, and song.xml already holds the name.
        row(activity, 1).findViewById(R.id.cmdEditImg).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        File renamed = new File(root, "MoonlightSonata");
        assertEquals("com.welledor.songreader.EditSongActivity", edit.getAction());
        assertEquals(renamed.getPath(), edit.getStringExtra("SONG_ROOT_PATH"));
        assertEquals(1, edit.getIntExtra(IntentKeys.EXTRA_PAGE_INDEX, -1));
        assertTrue(xml(renamed).contains(">Moonlight Sonata</name>"));
    }

    @Test
    public void rotateAllPagesTurnsEveryPage() throws Exception {
        // Background tasks run at once on the calling thread, so the rotation finishes inside the
        // menu click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String path = savedSong(40, 20, 60, 30);
        CreateSongActivity activity = open(path).get();
        ListView list = (ListView) activity.findViewById(R.id.lvSongPages);
        ListAdapter before = list.getAdapter();
        shadowOf(activity).clickMenuItem(R.id.cmdRotateAllPage);
        shadowOf(Looper.getMainLooper()).idle();
        // A refresh sets a new adapter, so a different adapter object shows that onTaskFinished
        // ran.
        assertTrue("onTaskFinished refreshed the list", list.getAdapter() != before);
        String xml = xml(new File(path));
        // Width and height swap: 40x20 becomes 20x40 and 60x30 becomes 30x60.
        assertTrue(xml, xml.contains("width=\"20\" height=\"40\""));
        assertTrue(xml, xml.contains("width=\"30\" height=\"60\""));
        // Row text starts with the page size, which must show the swapped values too.
        assertTrue(((TextView) row(activity, 1).findViewById(R.id.txtLine1)).getText().toString().startsWith("30x60"));
    }

    @Test
    public void resizeAllPagesToChosenResolutionRescalesRegions() throws Exception {
        String path = savedSong(64, 32);
        CreateSongActivity activity = open(path).get();
        ListAdapter before = ((ListView) activity.findViewById(R.id.lvSongPages)).getAdapter();
        shadowOf(activity).clickMenuItem(R.id.cmdResizeAllPages);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The 64x32 page is landscape, and item 1 of its list is 1024x600.
        assertEquals("1024x600", dialog.getListView().getAdapter().getItem(1));
        // clickOnItem selects the size; the positive button then starts the resize.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // No executor override is set here, so the resize runs on a real background thread; the
        // loop polls every 50 ms, at most 400 times, for the adapter to change.
        for (int i = 0; i < 400 && ((ListView) activity.findViewById(R.id.lvSongPages)).getAdapter() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Page 1 resized", ShadowToast.getTextOfLatestToast());
        String xml = xml(new File(path));
        // The page is stretched to exactly 1024x600 regardless of aspect, and the region's x
        // values 4 and 36 become 64 and 576 while its y values 2 and 18 become 37.5 and 337.5.
        assertTrue(xml, xml.contains("width=\"1024\" height=\"600\""));
        // x scale 16, y scale 18.75
        assertTrue(xml, xml.contains("startx=\"64.0\" starty=\"37.5\" endx=\"576.0\" endy=\"337.5\""));
    }

    @Test
    public void resizeMenuOffersListMatchingPageOrientation() throws Exception {
        // A 20x40 page is portrait, so its list starts with 480x800, where the landscape list in
        // the test above holds 1024x600 at index 1.
        CreateSongActivity portrait = open(savedSong(20, 40)).get();
        shadowOf(portrait).clickMenuItem(R.id.cmdResizeAllPages);
        assertEquals("480x800", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
    }

    @Test
    public void songNameMustBeNewAndDifferFromCategory() throws Exception {
        // A song folder that the name "Moonlight Sonata" in category classic maps to.
        new File(root, "classic/MoonlightSonata").mkdirs();
        CreateSongActivity activity = open(null).get();
        EditText name = (EditText) activity.findViewById(R.id.txtSongName);
        type(activity, "Moonlight Sonata", "classic");
        assertEquals(activity.getString(R.string.createsong_err_songname_already_exist), name.getError().toString());
        // A name equal to its category is refused with its own message.
        type(activity, "classic", "classic");
        assertEquals(activity.getString(R.string.createsong_err_songname_different_from_dir), name.getError().toString());
        // A name with no folder yet clears the error.
        type(activity, "Pathetique", "classic");
        assertNull(name.getError());
    }

    @Test
    public void newPageNumberFollowsHighestNumber() throws Exception {
        // Exercises the repository alone, without any activity.
        SongRepository repository = new SongRepository();
        Song song = repository.newSong();
        for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) {
            repository.addPageImage(song, image(name, 10, 10), true);
        }
        // Removing the second page leaves 0001 and 0003; the next page takes 0004, one above the
        // highest number, not the freed 0002.
        repository.removeSongPage(song, 1);
        repository.addPageImage(song, image("d.jpg", 10, 10), true);
        assertEquals("songPage_0004.jpg", song.getLine(2).getFile().getName());
        assertEquals(3, song.getLineCount());
    }
}
