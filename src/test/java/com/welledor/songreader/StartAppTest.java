/*
 * Starts SplashScreen, cuts its wait short with a touch, and polls for the activity it starts. It
 * then builds SongReaderMainActivity from that intent and checks that all five menu buttons are
 * shown and have click listeners.
 */
package com.welledor.songreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher splash opens the main menu with its five buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void splashOpensMainMenu() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // A touch cuts the splash's wait short.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent next = null;
        // Polls with real sleeps rather than only idling the looper, for at most 200 × 50 ms = 10
        // s, and stops once a started activity is seen.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash started no activity", next);
        assertEquals(SongReaderMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, so the menu starts as the app would start it.
        SongReaderMainActivity menu = Robolectric.buildActivity(SongReaderMainActivity.class, next).setup().get();
        StringBuilder shown = new StringBuilder("Main menu reached:");
        for (int id : new int[] {R.id.cmdCreateSong, R.id.cmdPlaySong, R.id.cmdSettings, R.id.cmdAbout, R.id.cmdExit}) {
            Button button = (Button) menu.findViewById(id);
            assertTrue(button.isShown() && button.hasOnClickListeners());
            shown.append(" [").append(button.getText()).append(']');
        }
        // Prints the button texts as a readable trace; this is not an assertion.
        System.out.println(shown);
    }
}
