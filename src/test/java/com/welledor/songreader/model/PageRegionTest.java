/*
 * Checks PageRegion's touch handling and editing on the fixed region from region() with the icons
 * from icons(), then checks SongRepository.removeBlankFragments on a three-page song. hitTest
 * returns a handle code for a touch, or 0 for none, and an inside touch also selects the region.
 * dragHandle then moves the edge or marker that code names, clamped to the region. The constructor
 * takes left, bottom, right, top, as the 200x100 size and the later toString show.
 */
package com.welledor.songreader.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.welledor.songreader.util.SongRepository;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Regions of 200x100 at (100,100), with 32-pixel handles and 32x32 sign icons. */
@RunWith(RobolectricTestRunner.class)
public class PageRegionTest {

    private static PageRegion region() {
        // Left 100, bottom 200, right 300, top 100; buildHandles(32) sets up the 32-pixel handles
        // that the hit tests below measure against.
        PageRegion r = new PageRegion(100, 200, 300, 100);
        r.buildHandles(32);
        return r;
    }

    private static Map<String, Bitmap> icons() {
        Map<String, Bitmap> icons = new HashMap<>();
        // Only the 32x32 size of these bitmaps matters below, where icon touches are placed 32
        // pixels wide; the keys are the codes "15" to "20" as strings.
        for (int code = 15; code <= 20; code++) icons.put("" + code, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        return icons;
    }

    @Test
    public void hitTestFindsCornerEdgesInsideAndScrolledPositions() {
        PageRegion r = region();
        // (300,100) is the top-right corner, giving 5; the midpoints of the top (200,100), bottom
        // (200,200), left (100,150) and right (300,150) edges give 1 to 4.
        assertEquals(5, r.hitTest(32, 300, 100, 0, 0, icons()));
        assertEquals(1, r.hitTest(32, 200, 100, 0, 0, icons()));
        assertEquals(2, r.hitTest(32, 200, 200, 0, 0, icons()));
        assertEquals(3, r.hitTest(32, 100, 150, 0, 0, icons()));
        assertEquals(4, r.hitTest(32, 300, 150, 0, 0, icons()));
        // Touches outside and inside both return 0; only isSelected tells them apart, since an
        // inside touch selects the region.
        assertEquals(0, r.hitTest(32, 50, 50, 0, 0, icons()));
        assertFalse(r.isSelected());
        assertEquals(0, r.hitTest(32, 150, 170, 0, 0, icons()));
        assertTrue(r.isSelected());
        // Scrolled 50 right and 20 down: the corner is seen at (250, 80).
        assertEquals(5, r.hitTest(32, 250, 80, -50, -20, icons()));
    }

    @Test
    public void handlesDragEdgesAndSignsWithinTheRegion() {
        PageRegion r = region();
        // Handle 1 moves only the top, to 90, and handle 4 only the right, to 320; the expected
        // string shows the drag of handle 5 to (0,0) leaves all four edges where these put them.
        r.dragHandle(1, 0, 90, icons());
        r.dragHandle(4, 320, 0, icons());
        r.dragHandle(5, 0, 0, icons());
        assertEquals("SongPageFragmentDTO [startX=100.0, endX=320.0, startY=90.0, endY=200.0]", r.toString());

        r = region();
        r.addPrimaryMarker(1);               // end repeat: bar at 200, second bar at 250
        PageMarker end = r.getMarkers().get(0);
        // The end repeat's second bar is held in getY(), at 250, so x 275 hits its handle as 13;
        // the first bar at x 200 answers to 12 at x 190.
        assertEquals(13, r.hitTest(32, 275, 150, 0, 0, icons()));
        r.dragHandle(13, 400, 0, icons());   // clamped to the right edge (+1)
        // 301 is the right edge 300 plus one, while the first bar stops exactly on the left edge
        // 100.
        assertEquals(301, end.getY(), 0);
        assertEquals(12, r.hitTest(32, 190, 150, 0, 0, icons()));
        r.dragHandle(12, 20, 0, icons());    // clamped to the left edge
        assertEquals(100, end.getX(), 0);

        r = region();
        r.addTypedMarker(4, null);           // segno at 200
        // The segno's icon spans x 200 to 232, starting at its x, so (225,125) hits it as 16.
        assertEquals(16, r.hitTest(32, 225, 125, 0, 0, icons()));
        r.dragHandle(16, 290, 0, icons());   // kept one icon width inside the right edge
        // 268 is the right edge 300 minus the 32-pixel icon width.
        assertEquals(268, r.getMarkers().get(0).getX(), 0);
        // A bookmark near it: a touch on the segno's icon drags the segno.
        r.addTypedMarker(3, null);
        r.getMarkers().get(1).setX(240);
        // x 275 lies on the segno's icon, now 268 to 300, and code 16 names the segno, so the drag
        // moves it to 250 and leaves the bookmark at 240.
        assertEquals(16, r.hitTest(32, 275, 125, 0, 0, icons()));
        r.dragHandle(16, 250, 0, icons());
        assertEquals(250, r.getMarkers().get(0).getX(), 0);
        assertEquals(240, r.getMarkers().get(1).getX(), 0);
    }

    @Test
    public void markersAreNumberedInOrderAndASecondEndRepeatStartsUnplaced() {
        PageRegion r = region();
        r.addTypedMarker(1, null);
        r.addPrimaryMarker(1);
        r.addPrimaryMarker(2);
        r.addMarker(new PageMarker());       // as loadSong adds them
        List<PageMarker> m = r.getMarkers();
        // Indexes count from 1 in the order markers are added, whichever add method is used,
        // including a bare PageMarker.
        assertEquals("1,2,3,4", m.get(0).getIndex() + "," + m.get(1).getIndex() + ","
                + m.get(2).getIndex() + "," + m.get(3).getIndex());
        // The first end repeat's bar sits at the region's centre, (100 + 300) / 2 = 200; the
        // second, id 2, gets x -1 as unplaced but still a second bar at 250.
        assertEquals(200, m.get(1).getX(), 0);
        assertEquals(-1, m.get(2).getX(), 0);
        assertEquals(250, m.get(2).getY(), 0);
        assertEquals(2, m.get(2).getId());
        // getPrimaryMarker gives the first primary marker added, not the later one.
        assertEquals(m.get(1), r.getPrimaryMarker());
    }

    @Test
    public void removeBlankFragmentsDropsRegionsOutsideOrEmptyAndNamesTheirPages() {
        Song song = new Song();
        for (int i = 0; i < 3; i++) {
            SongPage page = song.addLine(new File("page" + i + ".jpg"));
            page.setWidth(1000);
            page.setHeight(700);
        }
        List<PageRegion> p1 = song.getLine(0).getRegions();
        // Each page is 1000x700; page 0 keeps only this region, dropping one of zero height and
        // one wholly left of and above the page.
        p1.add(new PageRegion(10, 100, 100, 10));
        p1.add(new PageRegion(10, 50, 100, 50));        // no height
        p1.add(new PageRegion(-50, -10, -10, -50));     // left of and above the page
        List<PageRegion> p2 = song.getLine(1).getRegions();
        p2.add(new PageRegion(1200, 100, 1300, 10));    // right of the page
        p2.add(new PageRegion(10, 800, 100, 600));      // runs below the page
        song.getLine(2).getRegions().add(new PageRegion(10, 100, 100, 10));

        // The result names pages 0 and 1, counted from 1 and joined by ", ", which held dropped
        // regions; page 2 lost none and is not named.
        assertEquals("1, 2", new SongRepository().removeBlankFragments(song));
        assertEquals(1, p1.size());
        assertEquals(1, p2.size());
        // The region running below the page is kept, with its bottom clipped from 800 to the last
        // row, 700 - 1 = 699.
        assertEquals(699, p2.get(0).getBottom(), 0);
        assertEquals(1, song.getLine(2).getRegionCount());
    }
}
