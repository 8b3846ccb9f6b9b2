/*
 * Checks SpaceFinder on a hand-built edge image. findSpaces scans the white bands of a black
 * bitmap, and getSpaces returns each band it keeps as a DetectedRegion with inclusive pixel
 * bounds.
 */
package com.welledor.songreader.scanner;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpaceFinderTest {

    private static void band(Bitmap image, int left, int top, int right, int bottom) {
        // right and left are both inclusive, so a band from 20 to 179 fills 160 pixels per row.
        int[] row = new int[right - left + 1];
        Arrays.fill(row, Color.WHITE);
        for (int y = top; y <= bottom; y++) image.setPixels(row, 0, row.length, left, y, row.length, 1);
    }

    /** An edge image: black, with bright bands; one thin, one running to the last row. */
    @Test
    public void findsBandsDropsThinOnesAndKeepsOneOpenAtTheBottom() {
        Bitmap edges = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        edges.eraseColor(Color.BLACK);
        // Bands at rows 10-29 and 50-69 are 20 high, 85-86 only 2, and 100-119 ends on the image's
        // last row with no black row after it.
        band(edges, 20, 10, 179, 29);
        band(edges, 30, 50, 169, 69);
        band(edges, 20, 85, 179, 86);
        band(edges, 40, 100, 159, 119);

        SpaceFinder finder = new SpaceFinder(edges);
        finder.findSpaces(0, 0, 120, 0, 200);

        List<String> found = new ArrayList<>();
        for (Object space : finder.getSpaces()) {
            DetectedRegion r = (DetectedRegion) space;
            found.add(r.getLeft() + "," + r.getTop() + "," + r.getRight() + "," + r.getBottom());
        }
        // The 2-row band is missing, and the last band is closed at row 119 though nothing below
        // ends it.
        assertEquals(Arrays.asList("20,10,179,29", "30,50,169,69", "40,100,159,119"), found);

        // Scanned from row 40: the band open at the end still ends at the last row.
        finder = new SpaceFinder(edges);
        // Starting at row 40 skips the first band; the band open at the bottom still reports top
        // 100 and bottom 119.
        finder.findSpaces(0, 40, 120, 0, 200);
        DetectedRegion last = (DetectedRegion) finder.getSpaces().get(finder.getSpaces().size() - 1);
        assertEquals("100,119", last.getTop() + "," + last.getBottom());
    }
}
