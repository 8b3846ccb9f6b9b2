/*
 * Checks Song's page-list moves at the list's ends and SongPage.resizeImage, which rewrites the
 * page image at a new size and rescales its regions and markers to match. The resize needs a real
 * JPEG on disk and OpenCV loaded before the first SongPage is built. The second page built on the
 * same file shows the image was rewritten.
 */
package com.welledor.songreader.model;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.RobolectricTestRunner;

/** Rules under the page list and the resize: moves at the ends of the list, regions following a resized page. */
@RunWith(RobolectricTestRunner.class)
public class SongPageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void movesStopAtTheEndsOfTheList() {
        Song song = new Song();
        File a = new File("a.jpg"), b = new File("b.jpg"), c = new File("c.jpg");
        song.addLine(a);
        song.addLine(b);
        song.addLine(c);
        // Moving the first line up or the last line down returns its unchanged index and leaves
        // the order a, b, c.
        assertEquals(0, song.moveLineUp(0));
        assertEquals(2, song.moveLineDown(2));
        assertEquals(a, song.getLine(0).getFile());
        assertEquals(c, song.getLine(2).getFile());
        assertEquals(1, song.moveLineDown(0));
        assertEquals(b, song.getLine(0).getFile());
        assertEquals(a, song.getLine(1).getFile());
    }

    @Test
    public void resizeRescalesRegionsAndMarkers() throws Exception {
        File file = tmp.newFile("songPage_0001.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        OpenCVLoader.initDebug(); // as the app does when SongRepository loads
        SongPage page = new SongPage(file);
        assertEquals(40, page.getWidth());
        // addRegion takes left, bottom, right, top; 40x20 to 80x60 scales x by 2 and y by 3, so
        // (4,18,36,2) becomes left 8, top 6, right 72, bottom 54.
        page.addRegion(4, 18, 36, 2);
        page.addRegion(0, 10, 20, 0);
        // Both marker values scale by the width factor: y 20 doubles to 40 like x, rather than
        // tripling.
        page.getRegions().get(0).addMarker(new PageMarker(0, 2, 10, 20));

        page.resizeImage(new Point(80, 60));

        assertEquals(80, page.getWidth());
        assertEquals(60, page.getHeight());
        PageRegion region = page.getRegions().get(0);
        assertEquals(8f, region.getLeft(), 0.001f);
        assertEquals(6f, region.getTop(), 0.001f);
        assertEquals(72f, region.getRight(), 0.001f);
        assertEquals(54f, region.getBottom(), 0.001f);
        // A marker's x and y are both positions along the page's width.
        assertEquals(20f, region.getMarkers().get(0).getX(), 0.001f);
        assertEquals(40f, region.getMarkers().get(0).getY(), 0.001f);
        // Edges at 0 stay at 0.
        assertEquals(0f, page.getRegions().get(1).getLeft(), 0f);
        assertEquals(0f, page.getRegions().get(1).getTop(), 0f);
        // Edges at 0 stay at 0 when scaled, while the bottom 10 triples to 30.
        assertEquals(30f, page.getRegions().get(1).getBottom(), 0.001f);

        // A page whose size was never read scales from the size before the resize.
        SongPage unread = new SongPage(file);
        // The first resize rewrote the file at 80x60, so shrinking this page to 40x20 halves x and
        // divides y by 3: 8 becomes 4 and 54 becomes 18.
        unread.addRegion(8, 54, 72, 6);
        unread.resizeImage(new Point(40, 20));
        assertEquals(4f, unread.getRegions().get(0).getLeft(), 0.001f);
        assertEquals(18f, unread.getRegions().get(0).getBottom(), 0.001f);
    }
}
