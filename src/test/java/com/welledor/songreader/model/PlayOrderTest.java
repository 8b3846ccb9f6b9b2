/*
 * Builds small songs of real PNG pages in a temporary folder, adds regions and markers, and reads
 * the play order from Song.buildElements as a compact string. Every strip carries a bitmap snippet
 * cut from a page image, so the pages must exist as files before order() checks them. order()
 * compares each snippet's width with the strip's span, then prints the page, region and rounded
 * span. Marker types are passed as bare codes; each test's comment and expected order show what
 * the code does in playback.
 */
package com.welledor.songreader.model;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Issue 9: the play order Song.buildElements makes from regions and markers. Every page is a
 * 100x20 image with regions 20 high, played at height 20, so the strips keep their widths. An
 * entry reads "page.region:from-to".
 */
@RunWith(RobolectricTestRunner.class)
public class PlayOrderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Song song(int pages) throws Exception {
        Song song = new Song();
        song.setFolder(folder.getRoot());
        for (int i = 0; i < pages; i++) {
            // "songPage_000" plus the page number gives songPage_0001.png onwards for up to nine
            // pages.
            File file = new File(folder.getRoot(), "songPage_000" + (i + 1) + ".png");
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            song.addLine(file);
        }
        return song;
    }

    private static PageRegion region(Song song, int page, float left, float right) {
        // Arguments are left, bottom, right, top, so every region covers the page's full 20-pixel
        // height.
        PageRegion region = new PageRegion(left, 20, right, 0);
        song.getLine(page).addRegion(region);
        return region;
    }

    private static PageRegion mark(PageRegion region, int type, float x) {
        // x is the marker's position along the page width; the first argument is 0 for every
        // marker here.
        region.addMarker(new PageMarker(0, type, x));
        return region;
    }

    /** An end repeat: its sign runs from x to y. */
    private static PageRegion end(PageRegion region, float x, float y) {
        region.addMarker(new PageMarker(0, 2, x, y));
        return region;
    }

    private static PageRegion bookmark(PageRegion region, String name, float x) {
        PageMarker marker = new PageMarker(0, 3, x);
        marker.setText(name);
        region.addMarker(marker);
        return region;
    }

    private static String order(Song song) {
        StringBuilder out = new StringBuilder();
        for (Object o : song.buildElements(20)) {
            PageRegion strip = (PageRegion) o;
            // At play height 20 the 20-pixel pages scale by 1, so each snippet's width equals
            // right minus left within half a pixel of rounding.
            assertEquals(strip.getRight() - strip.getLeft(), strip.getSnippet().getWidth(), 0.5f);
            out.append(strip.getPageIndex()).append('.').append(strip.getIndex()).append(':')
                    .append(Math.round(strip.getLeft())).append('-').append(Math.round(strip.getRight())).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void plainSongRepeatAndTwoEndings() throws Exception {
        Song plain = song(2);
        region(plain, 0, 0, 100);
        region(plain, 0, 10, 60);
        region(plain, 1, 5, 95);
        // Without markers each region plays once, in page and region order.
        assertEquals("0.0:0-100 0.1:10-60 1.0:5-95", order(plain));

        // The part between the repeat start and the end sign plays twice, the sign each time.
        Song repeat = song(1);
        // The start at 20 and the end sign from 60 to 70 split region 0 into 0-20, 20-60, 60-70
        // and 70-100, with 20-60 and 60-70 played twice.
        end(mark(region(repeat, 0, 0, 100), 1, 20), 60, 70);
        region(repeat, 0, 0, 100);
        assertEquals("0.0:0-20 0.0:20-60 0.0:60-70 0.0:20-60 0.0:60-70 0.0:70-100 0.1:0-100", order(repeat));

        // Two end repeats: the first pass turns back at the first, the second goes on to the
        // second (played once, no turn) and beyond.
        Song endings = song(2);
        // Region 0's end sign 40-50 sends the first pass back to 10; the second pass skips 40-50
        // for 50-100, and region 1's sign 30-40 then plays once.
        end(mark(region(endings, 0, 0, 100), 1, 10), 40, 50);
        end(region(endings, 0, 0, 100), 30, 40);
        region(endings, 1, 0, 100);
        assertEquals("0.0:0-10 0.0:10-40 0.0:40-50 0.0:10-40 0.0:50-100 0.1:0-30 0.1:30-40 0.1:40-100 1.0:0-100",
                order(endings));
        // The number of the second region's ending counts back to the start repeat; a start repeat
        // in a later region of the page does not end the count.
        mark(region(endings, 0, 0, 100), 1, 0);
        // The count for region 1 is 3 with region 2's start repeat at 0 present, so only region
        // 0's start repeat bounds it.
        assertEquals(3, endings.getRepeatCountBefore(endings.getLine(0).getRegions().get(1)));
    }

    @Test
    public void daCapoAndDalSegnoAlCoda() throws Exception {
        // D.C. al coda: back to the start, then at "to coda" on to the coda.
        Song dc = song(2);
        // The type 5 mark at 50 splits region 0 where the second pass leaves; type 7 at 60 ends
        // region 1's first pass and returns to 0.0; type 8 makes page 1's region the coda.
        mark(region(dc, 0, 0, 100), 5, 50);
        mark(region(dc, 0, 0, 100), 7, 60);
        mark(region(dc, 1, 0, 100), 8, 0);
        assertEquals("0.0:0-50 0.0:50-100 0.1:0-60 0.0:0-50 1.0:0-100", order(dc));

        // D.S. al coda: back to the segno, then at "to coda" on to the coda.
        Song ds = song(2);
        region(ds, 0, 0, 100);
        // Segno (4) at 20 and to coda (5) at 70 split region 1 in three; type 6 at 80 cuts region
        // 2 and returns to 20, so the second pass plays 20-70 and jumps to page 1.
        mark(mark(region(ds, 0, 0, 100), 4, 20), 5, 70);
        mark(region(ds, 0, 0, 100), 6, 80);
        mark(region(ds, 1, 0, 100), 8, 0);
        assertEquals("0.0:0-100 0.1:0-20 0.1:20-70 0.1:70-100 0.2:0-80 0.1:20-70 1.0:0-100", order(ds));

        // D.S. al coda without a segno: the play order ends at the sign.
        Song noSegno = song(1);
        mark(region(noSegno, 0, 0, 100), 6, 50);
        // Nothing after the sign is played, not even the rest of its region, 50-100.
        assertEquals("0.0:0-50", order(noSegno));
    }

    @Test
    public void bookmarksSitAtTheirFirstPlayedOffset() throws Exception {
        // "A" lies inside a repeat (played twice), "B" right of the end repeat in the same region.
        Song song = song(2);
        PageRegion first = region(song, 0, 0, 100);
        // The end repeat is added before the start and B before A, yet strips follow positions, so
        // markers need not be added sorted.
        end(first, 50, 60);
        mark(first, 1, 0);
        bookmark(first, "B", 80);
        bookmark(first, "A", 20);
        bookmark(region(song, 1, 0, 100), "C", 0);
        assertEquals("0.0:0-20 0.0:20-50 0.0:50-60 0.0:0-20 0.0:20-50 0.0:50-60 0.0:60-80 0.0:80-100 1.0:0-100",
                order(song));
        // getMarker lists bookmarks in play order, and getTotal is minus the first played offset:
        // A at 20 gives -20; B follows both passes over 0-60 (120) plus 60-80, giving -140; C
        // follows 80-100 too, giving -160.
        assertEquals(3, song.getMarkerCount());
        assertEquals("A", song.getMarker(0).getLabel());
        assertEquals(-20f, song.getMarker(0).getTotal(), 0f);
        assertEquals("B", song.getMarker(1).getLabel());
        assertEquals(-140f, song.getMarker(1).getTotal(), 0f);
        assertEquals("C", song.getMarker(2).getLabel());
        assertEquals(-160f, song.getMarker(2).getTotal(), 0f);
    }
}
