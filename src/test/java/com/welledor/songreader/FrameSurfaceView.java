/*
 * Gives the app's render threads a surface that always reports itself valid and, for each frame, a
 * fresh 600x200 canvas whose draws land in static fields the tests read. lockCanvas takes FRAME,
 * and unlockCanvasAndPost publishes the frame's strips, counts the frame and releases FRAME, so a
 * test holding FRAME keeps the next frame from starting. The static fields are shared by every
 * view and every test in the process.
 */
package com.welledor.songreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric's surface holder has no surface; this one gives the render threads of the editor and
 * the player a valid one and a 600x200 canvas that notes where each page strip (a bitmap 100 or
 * more high) and each text is drawn.
 */
@Implements(SurfaceView.class)
public class FrameSurfaceView extends ShadowSurfaceView {
    /**
     * Strips of the last posted frame as space-separated "left-right" pairs; a strip 636 wide
     * drawn at left 99.6 gives "100-736 ".
     */
    static volatile String posted = "";
    /**
     * Grows by one for each posted frame; tests poll it to wait for new drawing.
     */
    static volatile int frames;
    /** Where each text was drawn last, at the start of its baseline. */
    static final Map<String, PointF> texts = new ConcurrentHashMap<String, PointF>();
    /** How far below the canvas top the last page strip was drawn. */
    static volatile float pageTop;
    /** Held while a frame is drawn. */
    static final ReentrantLock FRAME = new ReentrantLock();
    private final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            // Held until the matching unlockCanvasAndPost on the same thread, since a
            // ReentrantLock can only be unlocked by its owner.
            FRAME.lock();
            return new FrameCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted = ((FrameCanvas) canvas).pages.toString();
            frames++;
            // Released before the sleep, so a waiting test can take FRAME between frames.
            FRAME.unlock();
            SystemClock.sleep(16); // a display shows about 60 frames a second
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    static class FrameCanvas extends Canvas {
        final StringBuilder pages = new StringBuilder();

        FrameCanvas() {
            super(Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // Only bitmaps at least 100 high count as page strips; smaller ones are drawn but not
            // recorded.
            if (bitmap.getHeight() >= 100) {
                pages.append(Math.round(left)).append('-').append(Math.round(left + bitmap.getWidth())).append(' ');
                pageTop = top;
            }
            // Robolectric's copy fails on a bitmap wholly beside the canvas, which a canvas clips.
            if (left < getWidth() && left + bitmap.getWidth() > 0) {
                // A bitmap at left 650, or one 636 wide at left -700, is skipped.
                super.drawBitmap(bitmap, left, top, paint);
            }
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // A text drawn again replaces its earlier position.
            texts.put(text, new PointF(x, y));
            super.drawText(text, x, y, paint);
        }
    }
}
