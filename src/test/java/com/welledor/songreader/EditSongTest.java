/*
 * Runs EditSongActivity on the example song Invention1 and checks every result by reloading
 * song.xml from disk, so each check also proves the editor saved. Touches, menu clicks and dialog
 * buttons go through act, which holds FrameSurfaceView.FRAME so the render thread does not draw
 * while regions and signs change. Feature flags are reset before and after each test, and the
 * editor is paused at the end so its render thread stops before the next test.
 */
package com.welledor.songreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.welledor.songreader.model.PageMarker;
import com.welledor.songreader.model.PageRegion;
import com.welledor.songreader.model.Song;
import com.welledor.songreader.util.FeatureFlags;
import com.welledor.songreader.util.PaintUtil;
import com.welledor.songreader.util.SongRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The page editor, opened on the example song "Invention1" (two 1000x700 pages, three regions each). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameSurfaceView.class)
public class EditSongTest {

    private File songDir;
    private ActivityController<EditSongActivity> editor;

    @Before
    public void setUp() throws Exception {
        // Every test starts with all features off, so pro-only menus refuse until a test enables
        // them.
        FeatureFlags.disableAll();
        // The background tasks run at once, on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Puts the example songs under the root song path; songDir names Invention1 among them.
        new SongRepository().copyExampleSongs(RuntimeEnvironment.getApplication());
        songDir = new File(SongRepository.getRootSongPath(), "examples/Invention1");
    }

    @After
    public void tearDown() {
        FeatureFlags.disableAll();
        if (editor != null) editor.pause(); // ends the render thread
    }

    private EditSongActivity open(int page) {
        Intent intent = new Intent("com.welledor.songreader.EditSongActivity");
        intent.putExtra("SONG_ROOT_PATH", songDir.getPath());
        intent.putExtra(IntentKeys.EXTRA_PAGE_INDEX, page);
        editor = Robolectric.buildActivity(EditSongActivity.class, intent).setup();
        // Runs work posted during start-up before the test touches the screen.
        idle();
        return editor.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs action between frames: the render thread reads regions and signs without a lock. */
    private static void act(Runnable action) {
        // Unlocked in finally, so a failing action does not leave the render thread blocked for
        // later tests.
        FrameSurfaceView.FRAME.lock();
        try {
            action.run();
            // Idling inside the lock lets follow-up work posted by the action run before the next
            // frame too.
            idle();
        } finally {
            FrameSurfaceView.FRAME.unlock();
        }
    }

    private static void touch(EditSongActivity a, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event goes through its own act, so a frame may be drawn between down, move and up
        // as on a device.
        act(() -> a.pageSurface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0)));
    }

    private static void drag(EditSongActivity a, float x1, float y1, float x2, float y2) {
        // With equal start and end points this is a tap, which the tests use to select the region
        // under it.
        touch(a, MotionEvent.ACTION_DOWN, x1, y1);
        touch(a, MotionEvent.ACTION_MOVE, x2, y2);
        touch(a, MotionEvent.ACTION_UP, x2, y2);
    }

    private static void menu(EditSongActivity a, int id) {
        act(() -> shadowOf(a).clickMenuItem(id));
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        act(() -> dialog.getButton(button).performClick());
    }

    private List<PageRegion> savedRegions(int page) throws Exception {
        // Loads song.xml afresh every time, so the result shows what the editor wrote, not its
        // state in memory.
        return SongRepository.loadSong(new File(songDir, "song.xml")).getLine(page).getRegions();
    }

    private static void assertRegion(PageRegion r, float left, float top, float right, float bottom, float delta) {
        // The region's text is the message of each check, so a failure shows the whole region.
        assertEquals(r.toString(), left, r.getLeft(), delta);
        assertEquals(r.toString(), top, r.getTop(), delta);
        assertEquals(r.toString(), right, r.getRight(), delta);
        assertEquals(r.toString(), bottom, r.getBottom(), delta);
    }

    @Test
    public void touchDrawsSizesAndDeletesRegions() throws Exception {
        EditSongActivity a = open(1);
        drag(a, 60, 240, 200, 280);   // between the first two regions
        drag(a, 60, 20, 200, 70);     // above the first region
        // Two drags add two regions to the three already on page 2.
        assertEquals(5, savedRegions(1).size());
        drag(a, 130, 280, 130, 286);  // bottom handle of the first new region
        drag(a, 60, 260, 45, 260);    // its left handle
        touch(a, MotionEvent.ACTION_DOWN, 200, 20); // top right corner of the second deletes it
        touch(a, MotionEvent.ACTION_UP, 200, 20);

        List<PageRegion> saved = savedRegions(1);
        // Five minus the one deleted by the corner tap.
        assertEquals(4, saved.size());
        assertRegion(saved.get(0), 40, 90, 960, 230, 0);
        // New regions follow the three originals in the order drawn, not sorted by position; the
        // handle drags moved its bottom from 280 to 286 and its left from 60 to 45.
        assertRegion(saved.get(3), 45, 240, 200, 286, 0);
    }

    @Test
    public void dragInsideARegionMovesItWithItsSign() throws Exception {
        EditSongActivity a = open(1);
        touch(a, MotionEvent.ACTION_DOWN, 100, 150); // inside the first region, away from its end repeat
        touch(a, MotionEvent.ACTION_MOVE, 85, 160);
        touch(a, MotionEvent.ACTION_MOVE, 70, 170);
        touch(a, MotionEvent.ACTION_UP, 70, 170);

        List<PageRegion> saved = savedRegions(1);
        assertEquals("a move adds no region", 3, saved.size());
        // Down at (100, 150), last move at (70, 170): the region shifts by -30 and +20, from
        // 40,90,960,230 to 10,110,930,250.
        assertRegion(saved.get(0), 10, 110, 930, 250, 0);
        // Its sign moves by the same amount, ending at (450, 470).
        assertEquals(450, saved.get(0).getMarkers().get(0).getX(), 0);
        assertEquals(470, saved.get(0).getMarkers().get(0).getY(), 0);
        // The second region is unchanged.
        assertRegion(saved.get(1), 40, 290, 960, 430, 0);
    }

    @Test
    public void arrowsAndLongPressScrollThePage() throws Exception {
        EditSongActivity a = open(1);
        int w = a.pageSurface.getWidth();
        int h = a.pageSurface.getHeight();
        // The right arrow sits left of the bottom right corner; it scrolls 10 a step.
        touch(a, MotionEvent.ACTION_DOWN, w - 48, h - 16);
        touch(a, MotionEvent.ACTION_UP, w - 48, h - 16);
        act(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))); // the press ends
        // A press the system cancels ends too: no more steps, so no more frames.
        touch(a, MotionEvent.ACTION_DOWN, w - 48, h - 16);
        // Down followed by cancel, with no up.
        touch(a, MotionEvent.ACTION_CANCEL, w - 48, h - 16);
        // Real sleeps, because scrolling frames come from the render thread; an equal frame count
        // across the second 400 ms shows that nothing is drawn any more.
        Thread.sleep(400);
        int frames = FrameSurfaceView.frames;
        Thread.sleep(400);
        assertEquals("still scrolling", frames, FrameSurfaceView.frames);
        // A long press, then a drag 50 to the left, scrolls by 50.
        touch(a, MotionEvent.ACTION_DOWN, 150, 260);
        // Two seconds of looper time turn the press into a long press.
        act(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)));
        touch(a, MotionEvent.ACTION_MOVE, 100, 260);
        touch(a, MotionEvent.ACTION_UP, 100, 260);
        // The long-press drag scrolls the view and adds no region.
        assertEquals(3, savedRegions(1).size());

        drag(a, 60, 240, 100, 280);
        PageRegion drawn = savedRegions(1).get(3);
        // Regions are stored in page coordinates, so the drawn left edge minus the touch x of 60
        // is how far the view is scrolled.
        float scrolled = drawn.getLeft() - 60;
        // At least the 10 of the arrow tap plus the 50 of the long-press drag, and always a whole
        // number of 10-pixel steps.
        assertTrue("scrolled " + scrolled, scrolled >= 60 && scrolled % 10 == 0);
        assertEquals(40, drawn.getWidth(), 0);
        // No vertical scroll: the top stays at the touch y of 240.
        assertEquals(240, drawn.getTop(), 0);

        // A smaller page shown next is not scrolled.
        try (FileOutputStream out = new FileOutputStream(new File(songDir, "songPage_0001.jpg"))) {
            // Page 1 becomes a 200x100 PNG under its .jpg name.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        act(() -> a.showPage(0));
        drag(a, 20, 20, 60, 60);
        // On the smaller page the region matches the touch points exactly.
        assertRegion(savedRegions(0).get(3), 20, 20, 60, 60, 0);
    }

    @Test
    public void findStavesIsProOnlyAndMarksTheDarkBands() throws Exception {
        // A white page with three dark bands.
        Bitmap page = Bitmap.createBitmap(1000, 700, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        // One black row of 900 pixels copied into rows top to top+99 at x 50, giving bands x 50 to
        // 950 and y 100 to 200, 300 to 400 and 500 to 600.
        int[] dark = new int[900];
        Arrays.fill(dark, Color.BLACK);
        for (int top : new int[] {100, 300, 500}) {
            for (int y = top; y < top + 100; y++) page.setPixels(dark, 0, 900, 50, y, 900, 1);
        }
        try (FileOutputStream out = new FileOutputStream(new File(songDir, "songPage_0001.jpg"))) {
            // PNG keeps the black and white exact.
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditSongActivity a = open(0);

        menu(a, R.id.cmdFindStave);
        // Without pro the menu only shows the pro-only alert.
        assertEquals(a.getString(R.string.buypro_availableonly_in_pro_title), shadowOf(latestAlert()).getTitle());

        FeatureFlags.enableAll(); // pro owned
        menu(a, R.id.cmdFindStave);
        AlertDialog prompt = latestAlert();
        assertEquals(a.getString(R.string.editsong_menu_findstave_info_title), shadowOf(prompt).getTitle());
        // The neutral button of the info prompt starts the search.
        press(prompt, AlertDialog.BUTTON_NEUTRAL);

        List<PageRegion> saved = savedRegions(0);
        assertEquals(3, saved.size());
        for (int i = 0; i < 3; i++) {
            // Each band is found within 2 pixels on every edge.
            assertRegion(saved.get(i), 50, 100 + 200 * i, 950, 200 + 200 * i, 2);
        }
        // Only the shown page is searched; page 2 keeps its three regions.
        assertEquals(3, savedRegions(1).size());
    }

    @Test
    public void clearOneRegionAndAllRegions() throws Exception {
        EditSongActivity a = open(0);
        // None selected: dialog 3 lists the regions, the second is chosen.
        menu(a, R.id.cmdClearOneFragment);
        AlertDialog chooser = latestAlert();
        // The platform's showDialog calls this before each showing; Robolectric's calls only the
        // two-argument form, before the dialog's own onCreate.
        a.onPrepareDialog(3, chooser, null);
        ListView list = chooser.getListView();
        assertEquals(3, list.getCount());
        // Picks the second region in the list.
        list.performItemClick(null, 1, 1);
        press(chooser, AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.editsong_menu_clearonefragment_done)));
        List<PageRegion> saved = savedRegions(0);
        assertEquals(2, saved.size());
        // The third region, with top 490, moves up to index 1.
        assertEquals(490, saved.get(1).getTop(), 0);

        // A selected region is removed at once.
        drag(a, 150, 150, 150, 150);
        // The tap before this selected the first region at (150, 150).
        menu(a, R.id.cmdClearOneFragment);
        saved = savedRegions(0);
        assertEquals(1, saved.size());
        // Only the former third region, top 490, is left.
        assertEquals(490, saved.get(0).getTop(), 0);

        menu(a, R.id.cmdClearFragments);
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.editsong_menu_clearfragments_done), ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedRegions(0).size());
        // Clearing all regions affects only the shown page.
        assertEquals(3, savedRegions(1).size());
        menu(a, R.id.cmdClearOneFragment);
        // With no regions left the menu only shows the no-data toast.
        assertEquals(a.getString(R.string.editsong_menu_clearfragment_nodata), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotateTurnsThisPageOnly() throws Exception {
        EditSongActivity a = open(1);
        menu(a, R.id.cmdRotatePage);
        // The second page is 700x1000 on disk now, the first keeps 1000x700.
        assertEquals(new Point(700, 1000), PaintUtil.getImageSize(new File(songDir, "songPage_0002.jpg").getPath()));
        assertEquals(new Point(1000, 700), PaintUtil.getImageSize(new File(songDir, "songPage_0001.jpg").getPath()));
        Song saved = SongRepository.loadSong(new File(songDir, "song.xml"));
        // song.xml carries the swapped size of the rotated page.
        assertEquals(700, saved.getLine(1).getWidth());
        assertEquals(1000, saved.getLine(1).getHeight());
    }

    @Test
    public void resizeToChosenResolutionScalesPageAndRegions() throws Exception {
        EditSongActivity a = open(0);
        menu(a, R.id.cmdResizeToPref);
        AlertDialog chooser = latestAlert(); // landscape page: the XY list, 800x480 first
        // Index 0 of the landscape list is 800x480.
        chooser.getListView().performItemClick(null, 0, 0);
        press(chooser, AlertDialog.BUTTON_POSITIVE);

        assertEquals(new Point(800, 480), PaintUtil.getImageSize(new File(songDir, "songPage_0001.jpg").getPath()));
        Song saved = SongRepository.loadSong(new File(songDir, "song.xml"));
        assertEquals(800, saved.getLine(0).getWidth());
        // x scales by 800/1000, so 40 and 960 become 32 and 768; y scales by 480/700, so 90 and
        // 230 become about 61.7 and 157.7, checked within 0.01.
        assertRegion(saved.getLine(0).getRegions().get(0), 32, 90 * 480f / 700, 768, 230 * 480f / 700, 0.01f);
        // Page 2's regions keep their 1000x700 values.
        assertRegion(saved.getLine(1).getRegions().get(0), 40, 90, 960, 230, 0);
    }

    private void addSymbol(EditSongActivity a, int buttonId) {
        // Opens the sign dialog and presses one of its buttons, each step between frames.
        menu(a, R.id.cmdAddSymbol);
        act(() -> ShadowDialog.getLatestDialog().findViewById(buttonId).performClick());
    }

    @Test
    public void musicSignsAndBookmarkOnTheSelectedRegion() throws Exception {
        EditSongActivity a = open(0);
        addSymbol(a, R.id.cmdSegno);
        // No region selected yet, so an alert asks for one and nothing is added.
        assertEquals(a.getString(R.string.createsong_menu_no_fragment_selected_title), shadowOf(latestAlert()).getTitle());

        drag(a, 150, 150, 150, 150); // selects the first region
        int[] buttons = {R.id.cmdRepeStart, R.id.cmdRepeEnd, R.id.cmdSegno, R.id.cmdCoda, R.id.cmdDSCoda,
                R.id.cmdDCCoda, R.id.cmdAlcoda};
        for (int button : buttons) addSymbol(a, button);
        addSymbol(a, R.id.cmdBookmark);
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.txtBookmarkName)).setText("Chorus");
        // Confirming the name adds the bookmark to the selected region.
        act(() -> nameDialog.findViewById(R.id.cmdOk).performClick());

        List<PageMarker> markers = savedRegions(0).get(0).getMarkers();
        assertEquals(8, markers.size());
        // Types in the order added: the seven sign buttons give 1, 2, 4, 5, 6, 7 and 8, the
        // bookmark gives 3.
        int[] types = {1, 2, 4, 5, 6, 7, 8, 3};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], markers.get(i).getType());
            assertEquals(500, markers.get(i).getX(), 0); // the middle of the region
        }
        assertEquals(730, markers.get(1).getY(), 0); // end repeat: its second bar a quarter further
        assertEquals("Chorus", markers.get(7).getText());
        assertNull(markers.get(0).getText());
        // The second region keeps the single sign it already had.
        assertEquals(1, savedRegions(0).get(1).getMarkers().size());

        menu(a, R.id.cmdRemoveSymbol);
        // Removing takes every sign off the selected region at once.
        assertEquals(0, savedRegions(0).get(0).getMarkers().size());

        menu(a, R.id.cmdClearFragments);
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        addSymbol(a, R.id.cmdCoda);
        // With no regions on the page, the alert says there is none to add a sign to.
        assertEquals(a.getString(R.string.createsong_menu_no_fragment_title), shadowOf(latestAlert()).getTitle());
    }

    @Test
    public void signIconsAreTintedWhole() throws Exception {
        EditSongActivity a = open(0);
        Bitmap icon = android.graphics.BitmapFactory.decodeResource(a.getResources(), R.drawable.ic_symbol_coda);
        // Tinting keeps the icon's width and height.
        Bitmap tinted = PaintUtil.applyColorFilter(icon, Color.RED);
        assertEquals(icon.getWidth() + "x" + icon.getHeight(), tinted.getWidth() + "x" + tinted.getHeight());
    }

    @Test
    public void aFolderThatIsNoSongClosesTheEditor() {
        Intent intent = new Intent().putExtra("SONG_ROOT_PATH", songDir.getParent()); // "examples" is no song
        // Only create runs; the activity must already be finishing when it returns.
        EditSongActivity a = Robolectric.buildActivity(EditSongActivity.class, intent).create().get();
        assertTrue("finished in onCreate, so only onDestroy follows", a.isFinishing());
        // The error toast tells the user why the editor closed.
        assertEquals(a.getString(R.string.error_song), ShadowToast.getTextOfLatestToast());
    }
}
