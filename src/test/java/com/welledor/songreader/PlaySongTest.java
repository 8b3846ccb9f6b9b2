/*
 * Drives the player under Robolectric, reading what its render thread draws through
 * FrameSurfaceView: each frame's page strips as "left-right" spans, the last spot of every text,
 * and the frame count. The helpers turn this into waits and touches. nextFrames waits for newly
 * drawn frames and then runs the main looper so the status label catches up, strips splits the
 * posted spans, and touchBookmark taps a label where it was drawn. The tests play the example song
 * after the countdown, step through its regions, change tempo and zoom and check they are saved,
 * and see a song without regions refused from the list. Each test pauses its player in finally so
 * the render thread stops before the next test.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welledor.songreader.model.Song;
import com.welledor.songreader.util.SongRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 9: the player. The play order rules are in model/PlayOrderTest. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameSurfaceView.class)
public class PlaySongTest {

    private final File root = new File(SongRepository.getRootSongPath());
    private final File forElise = new File(root, "examples/ForElise");

    @Before
    public void setUp() {
        // The shadow's fields are static and outlive a test; posted stays null until a frame of
        // this test is posted.
        FrameSurfaceView.posted = null;
        FrameSurfaceView.frames = 0;
        FrameSurfaceView.texts.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A countdown of 2 keeps the countdown test short: two counts, then "Go!".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefPlayCountDown", "2").commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses a control, which must lie wholly on the screen. */
    private static void click(Activity a, int id) {
        // The visible rectangle must exist and be as wide as the control, so a control cut off at
        // an edge fails with its resource name.
        View control = a.findViewById(id);
        Rect shown = new Rect();
        assertTrue(a.getResources().getResourceEntryName(id) + " lies off the screen",
                control.getGlobalVisibleRect(shown) && shown.width() == control.getWidth());
        control.performClick();
        idle();
    }

    /** Touches the start of a bookmark's label in the player. */
    private static void touchBookmark(PlaySongActivity a, String label) throws InterruptedException {
        // The label's position comes from the last frame that drew it; a label never drawn leaves
        // at null, and the touch throws.
        PointF at = FrameSurfaceView.texts.get(label);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up at the same time and place make a tap, placed 4 right of the label's
            // start and 5 above its baseline so it lands inside the label.
            a.pageSurface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.x + 4, at.y - 5, 0));
        }
        nextFrames();
    }

    /** Drags 100 to the left, ended by the given action. */
    private static void drag(PlaySongActivity a, int end) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, end}) {
            // Down at x 300, then move and end at x 200, all at y 100.
            a.pageSurface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, action == MotionEvent.ACTION_DOWN ? 300 : 200, 100, 0));
        }
    }

    /** Waits for three more frames, then runs what the render thread posted to the UI thread. */
    private static String nextFrames() throws InterruptedException {
        // The frame being drawn when this is called may have begun before the last action; of
        // three new frames, at least two started after it.
        int wanted = FrameSurfaceView.frames + 3;
        // At most 400 polls of 10 ms, about four seconds; a stalled render thread makes this
        // return the old strips instead of failing here.
        for (int i = 0; i < 400 && FrameSurfaceView.frames < wanted; i++) {
            Thread.sleep(10);
        }
        // The render thread posts label updates to the UI thread; idle runs them before the caller
        // reads the labels.
        idle();
        return FrameSurfaceView.posted;
    }

    /** The page strips of the next frame, each "left-right"; the left strip ends at 600 / 6. */
    private static String[] strips() throws InterruptedException {
        // trim drops the trailing space the canvas appends, so "100-736 736-1349 " gives two
        // items; a frame with no strip gives one empty item.
        return nextFrames().trim().split(" ");
    }

    private static String last(String[] strips) {
        return strips[strips.length - 1];
    }

    private ActivityController<PlaySongActivity> open(Intent intent) throws InterruptedException {
        ActivityController<PlaySongActivity> c = Robolectric.buildActivity(PlaySongActivity.class, intent).setup();
        // Waits through up to 100 rounds of frames for the status to name the first region, then
        // asserts it, so a slow start fails here.
        for (int i = 0; i < 100 && !"Page 1, region 1".equals(text(c.get(), R.id.lblStatus)); i++) {
            nextFrames();
        }
        assertEquals("Page 1, region 1", text(c.get(), R.id.lblStatus));
        return c;
    }

    private ActivityController<PlaySongActivity> openForElise() throws Exception {
        // Copies the example songs into the repository root so the ForElise folder exists.
        new SongRepository().copyExampleSongs(RuntimeEnvironment.getApplication());
        Intent intent = new Intent("com.welledor.songreader.PlaySongActivity");
        intent.putExtra("SONG_ROOT_PATH", forElise.getPath());
        return open(intent);
    }

    private static ListSongActivity list(File dir) {
        Intent intent = new Intent();
        intent.putExtra("selected_directory", dir.getPath());
        ListSongActivity a = Robolectric.buildActivity(ListSongActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /** Presses the play button of the list row titled name. */
    private static void pressPlay(ListSongActivity a, String name) {
        ListView lv = (ListView) a.findViewById(R.id.lvSongList);
        // Rows are built fresh through the adapter, so a row scrolled out of the list is found
        // too; no matching title ends in an AssertionError.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            TextView title = (TextView) row.findViewById(R.id.txtSongName);
            if (title != null && name.equals(title.getText().toString())) {
                row.findViewById(R.id.cmdPlaySong).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void playsFromTheListAfterTheCountdown() throws Exception {
        ListSongActivity songs = list(new File(root, "examples"));
        pressPlay(songs, "For Elise");
        Intent playIntent = shadowOf(songs).getNextStartedActivity();
        assertEquals("com.welledor.songreader.PlaySongActivity", playIntent.getAction());
        assertEquals(forElise.getPath(), playIntent.getStringExtra("SONG_ROOT_PATH"));

        ActivityController<PlaySongActivity> c = open(playIntent);
        PlaySongActivity player = c.get();
        try {
            // At the start, the first strip begins at 100, where the left strip ends.
            assertTrue(strips()[0].startsWith("100-"));
            click(player, R.id.cmdStart);
            ShadowActivity.IntentForResult wait = shadowOf(player).getNextStartedActivityForResult();
            assertEquals(WaitDialogActivity.class.getName(), wait.intent.getComponent().getClassName());
            assertEquals(1, wait.requestCode);
            // The countdown dialog gets 2 counts from the setting made in setUp.
            assertEquals(2, wait.intent.getIntExtra("MESSAGE_COUNT", 0));
            // The control bar hides while playing; pause and stop stay reachable.
            assertEquals(View.INVISIBLE, player.findViewById(R.id.layoutControls).getVisibility());
            assertTrue(player.findViewById(R.id.cmdPause).isShown());
            assertTrue(player.findViewById(R.id.cmdStop).isShown());

            c.pause(); // the countdown dialog comes over the player
            // Only created, so the text watcher is in place before start and resume begin
            // counting; any text already set during creation is taken first.
            ActivityController<WaitDialogActivity> wc = Robolectric.buildActivity(WaitDialogActivity.class, wait.intent).create();
            WaitDialogActivity countdown = wc.get();
            TextView count = (TextView) countdown.findViewById(R.id.text);
            final List<String> shown = new ArrayList<String>();
            if (count.length() > 0) {
                shown.add(count.getText().toString());
            }
            count.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                public void afterTextChanged(Editable s) {
                    shown.add(s.toString());
                }
            });
            wc.start().resume().visible();
            // Up to 500 polls of 20 ms, about ten seconds, running the looper so the countdown's
            // posted steps happen.
            for (int i = 0; i < 500 && !countdown.isFinishing(); i++) {
                Thread.sleep(20);
                idle();
            }
            assertEquals(Arrays.asList("Starting in 2", "Starting in 1", "Go!"), shown);
            assertTrue(countdown.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(countdown).getResultCode());

            // Robolectric does not route the result back by itself, so it is handed to the player,
            // which is then resumed.
            shadowOf(player).receiveResult(wait.intent, Activity.RESULT_OK, null);
            c.resume();
            // Waits up to 100 rounds of frames for the scroll to leave the start.
            for (int i = 0; i < 100 && player.pageSurface.isAtStart(); i++) {
                nextFrames();
            }
            assertFalse("the song does not scroll", player.pageSurface.isAtStart());
            assertFalse(strips()[0].startsWith("100-"));

            click(player, R.id.cmdPause);
            assertEquals(View.VISIBLE, player.findViewById(R.id.layoutControls).getVisibility());
            // The first wait lets frames already under way finish; two later frame lists that
            // match show that nothing moves while paused.
            nextFrames();
            assertEquals("still scrolling after pause", nextFrames(), nextFrames());
            assertFalse(player.pageSurface.isAtStart());

            click(player, R.id.cmdStop);
            // Stop returns the song to its start.
            assertTrue(player.pageSurface.isAtStart());
        } finally {
            c.pause();
        }
    }

    @Test
    public void songWithoutRegionsShowsTheNoFragmentsNotice() throws Exception {
        // Builds a song with one 40x20 page and no regions, saved as its song XML under the root.
        File folder = new File(root, "Plain");
        folder.mkdirs();
        File page = new File(folder, "songPage_0001.jpg");
        FileOutputStream out = new FileOutputStream(page);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Song song = new Song();
        song.setFolder(folder);
        song.setTitle("Plain");
        song.addLine(page);
        SongRepository.saveSongXml(song);

        ListSongActivity songs = list(root);
        pressPlay(songs, "Plain");
        // The list starts no player for this song and shows a notice instead.
        assertNull(shadowOf(songs).getNextStartedActivity());
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Nothing to play", shadowOf(notice).getTitle().toString());
        assertEquals("This song has no regions yet. Edit it and mark the regions to play.",
                shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(notice.isShowing());
    }

    @Test
    public void tempoAndZoomComeBackFromSongXml() throws Exception {
        ActivityController<PlaySongActivity> c = openForElise();
        PlaySongActivity player = c.get();
        try {
            assertEquals("Tempo 75", text(player, R.id.lblTempo));
            assertEquals("Zoom 100%", text(player, R.id.lblZoom));
            // Each tempo step adds 1 to the label, taking it from 75 to 77, and a zoom step takes
            // 5 off, from 100% to 95%.
            click(player, R.id.cmdTempoUp);
            click(player, R.id.cmdTempoUp);
            click(player, R.id.cmdZoomDown);
            assertEquals("Tempo 77", text(player, R.id.lblTempo));
            assertEquals("Zoom 95%", text(player, R.id.lblZoom));
            assertEquals("Zoom changed", ShadowToast.getTextOfLatestToast());
            drag(player, MotionEvent.ACTION_CANCEL); // a drag the system cancels keeps the tempo
        } finally {
            c.pause();
        }
        // After the player paused, the song file holds the new values; the tempo is checked as
        // stored, not as labelled.
        Song saved = SongRepository.loadSong(new File(forElise, "song.xml"));
        assertEquals(2.7f, saved.getTempo(), 0.001f);
        assertEquals(95f, saved.getZoomPercent(), 0.001f);

        // A new player reads them back into its labels.
        ActivityController<PlaySongActivity> again = openForElise();
        try {
            assertEquals("Tempo 77", text(again.get(), R.id.lblTempo));
            assertEquals("Zoom 95%", text(again.get(), R.id.lblZoom));
        } finally {
            again.pause();
        }
    }

    @Test
    public void bookmarkTouchAfterAZoomLandsThereAndForwardMovesOn() throws Exception {
        ActivityController<PlaySongActivity> c = openForElise();
        PlaySongActivity player = c.get();
        try {
            click(player, R.id.cmdZoomDown); // the pages and their bookmarks are built anew
            nextFrames();
            touchBookmark(player, "Part B"); // its region starts at the left edge
            // A strip from 0 means the page starts at the canvas's left edge, not after the left
            // strip.
            assertTrue(Arrays.asList(strips()).contains("0-936"));
            assertEquals("Page 2, region 2", text(player, R.id.lblStatus));
            click(player, R.id.cmdForward);
            // Forward moves to region 3, whose strip then starts at 100, as at the song's start.
            assertTrue(Arrays.asList(strips()).contains("100-1349"));
            assertEquals("Page 2, region 3", text(player, R.id.lblStatus));
            touchBookmark(player, "Theme");
            // Back at the first bookmark, the page again starts at the left edge.
            assertTrue(strips()[0].startsWith("0-"));
            assertEquals("Page 1, region 1", text(player, R.id.lblStatus));
            assertEquals(5, FrameSurfaceView.pageTop, 0); // 95% of 200, centred
            click(player, R.id.cmdZoomUp);
            nextFrames();
            // At 100% the page fills the 200-high canvas, so its top is 0; at 95% it is 190 high,
            // and the 10 left over is split above and below.
            assertEquals(0, FrameSurfaceView.pageTop, 0);

            // A song attached anew: a drag before its pages and bookmarks are built.
            FrameSurfaceView.FRAME.lock();
            try {
                player.pageSurface.attach(new SongRepository(), SongRepository.loadSong(new File(forElise, "song.xml")), player);
                drag(player, MotionEvent.ACTION_UP);
            } finally {
                FrameSurfaceView.FRAME.unlock();
            }
            // Once drawn, the newly attached song shows from its start.
            assertTrue(strips()[0].startsWith("100-"));
        } finally {
            c.pause();
        }
    }

    @Test
    public void pageStepsStayWithinTheSong() throws Exception {
        ActivityController<PlaySongActivity> c = openForElise();
        PlaySongActivity player = c.get();
        try {
            // Rewind at the start stays there.
            click(player, R.id.cmdRewind);
            assertTrue(player.pageSurface.isAtStart());
            assertTrue(strips()[0].startsWith("100-"));
            click(player, R.id.cmdForward);
            String[] next = strips();
            // One step forward: the first strip now ends at 100 and the next starts there.
            assertTrue(next[0].endsWith("-100") && next[1].startsWith("100-"));
            assertEquals("the label names the region at the strip", "Page 1, region 2", text(player, R.id.lblStatus));
            click(player, R.id.cmdRewind);
            assertTrue(strips()[0].startsWith("100-"));

            // At the end the last strip ends at the left strip; forward stays there.
            click(player, R.id.cmdMoveEnd);
            assertTrue(last(strips()).endsWith("-100"));
            assertEquals("Page 5, region 2", text(player, R.id.lblStatus));
            click(player, R.id.cmdForward);
            assertTrue(last(strips()).endsWith("-100"));
            // Rewind from the end shows the last strip starting at 100 again.
            click(player, R.id.cmdRewind);
            assertTrue(last(strips()).startsWith("100-"));

            // Move to start returns to the first region from anywhere.
            click(player, R.id.cmdMoveStart);
            assertTrue(player.pageSurface.isAtStart());
            assertTrue(strips()[0].startsWith("100-"));
            assertEquals("Page 1, region 1", text(player, R.id.lblStatus));
        } finally {
            c.pause();
        }
    }
}
