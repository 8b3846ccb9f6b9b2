/*
 * Checks that ScrollState's right and down buttons leave the scroll position at 0 when the content
 * fits the 800x600 screen or has size 0.
 */
package com.welledor.songreader.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollStateTest {

    /** The right (7) and down (9) buttons on content smaller than the 800x600 screen, or of size 0. */
    @Test
    public void buttonsKeepSmallContentInPlace() {
        ScrollState small = new ScrollState(10, 10, 500, 0, 800, 600, 32);
        small.pressScrollButton(7);
        small.pressScrollButton(9);
        // An offset of 0 on both axes means neither press moved content that has no room to
        // scroll.
        assertEquals(0, small.getScrollX(), 0);
        assertEquals(0, small.getScrollY(), 0);
    }
}
