/*
 * Draws a song's pages as one horizontal strip of bitmaps on a SurfaceView, moved right to left by
 * a background render thread, with a translucent strip on the left edge and tappable bookmark
 * labels along the bottom. startRendering starts the thread, which loops while running is set;
 * stopRendering clears the flag and joins it. The thread builds the PageRegion list lazily from
 * the song at the zoomed height, while UI-thread calls (touch, page buttons, zoom, playback)
 * change volatile fields such as scrollX, scrollOffset and zoomPercent that the next frame reads.
 * attach must come before rendering, since every frame reads song and activity.
 */
package com.welledor.songreader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welledor.songreader.PlaySongActivity;
import com.welledor.songreader.R;
import com.welledor.songreader.model.LineInfo;
import com.welledor.songreader.model.PageRegion;
import com.welledor.songreader.model.Song;
import com.welledor.songreader.util.DialogUtil;
import com.welledor.songreader.util.Logger;
import com.welledor.songreader.util.PaintUtil;
import com.welledor.songreader.util.SongRepository;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

public class PlaySongPageSurface extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private static String TAG=PlaySongPageSurface.class.getSimpleName();
    private Context context;

	volatile boolean running=false; // indicating if the render loop is running
	
	/**
	 * Screen x of the first page's left edge; starts at leftStripWidth and falls as the strip
	 * moves left.
	 */
	volatile float scrollX=0;
	/**
	 * Auto-scroll speed in pixels per frame; savedScrollOffset keeps it while a drag sets the
	 * speed to 0.
	 */
	volatile float scrollOffset, savedScrollOffset;
	
	/**
	 * Top y of the pages; nonzero only when zoom is not 100, to center them.
	 */
	volatile float verticalOffset=0;
	
	/**
	 * Page height as a percent of canvas height, used only when the pages are built.
	 */
	volatile float zoomPercent=100;
	
	volatile float touchDownX, touchDownY;
	
	private SurfaceHolder surfaceHolder = null;

	private PlaySongActivity activity;
	private Song song;
	private SongRepository editor;
	
	/**
	 * PageRegion items, built lazily by the render thread; null or empty means rebuild on the next
	 * frame, unless the last build ran out of memory.
	 */
	private volatile List pages;
	/**
	 * Set after an OutOfMemoryError so later frames skip the build; attach and setZoomPercent
	 * clear it.
	 */
	private volatile boolean buildFailed;
	/**
	 * Index of the page at the strip's edge in the last frame; equals pages.size() when only the
	 * last page shows and it lies left of the edge.
	 */
	volatile int pageIndex=0;
	
	private Thread renderThread = null;
	private int playState=3; // 1 = play, 2 = pause, 3 = stop

	private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 until onSizeChanged or the first build; each build replaces screenHeight with the zoomed
	 * page height.
	 */
	private int screenWidth=-1, screenHeight=-1;
	/**
	 * A sixth of the canvas width, set at each build; pages scroll out from its right edge.
	 */
	private int leftStripWidth;
	
	/**
	 * Markers laid out for drawing; null means lay them out on the next frame, and its size bounds
	 * the touch hit test.
	 */
	private List bookmarkRects;
	private Bitmap bookmarkIcon;


    public PlaySongPageSurface(Context context) {
		super(context);
        this.context = context;
        initSurface();
		Logger.logDebug(TAG, "constructor ctx");
	}
    
	public PlaySongPageSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
		initSurface();
		Logger.logDebug(TAG, "constructor ctx+attrSet");
	}

    private void initSurface() {
        Logger.logDebug(TAG, "initSurface");
        // Default auto-scroll speed of 2 pixels per frame.
        scrollOffset=2;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        bookmarkIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_symbol_bookmark);
    }

    public void attach(SongRepository editor, Song song, PlaySongActivity activity){
        this.activity = activity;
        this.editor = editor;
        this.song=song;
        // Forces the render thread to rebuild pages, and lay out bookmarks, for the new song.
        pages=null;
        bookmarkRects=null;
        buildFailed=false;
    }
    
    /**
     * Surface callbacks only log; the render loop checks Surface.isValid on each pass instead.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	Logger.logDebug(TAG, "surfaceChanged");        
    }

    public void surfaceCreated(SurfaceHolder holder) {
    	Logger.logDebug(TAG, "surfaceCreated");
    }

    public void surfaceDestroyed(SurfaceHolder holder) {   	
    	Logger.logDebug(TAG, "surfaceDestroyed");

    }
    
    /**
     * Each call makes a new thread that runs run() until stopRendering clears running.
     */
    public void startRendering() {
        Logger.logDebug(TAG, "onResumeMySurfaceView");
        running = true;
        renderThread = new Thread(this);
        renderThread.start();       
    }  
    
    /**
     * Waits for the thread to finish its current frame, retrying the join when interrupted; needs
     * an earlier startRendering, as renderThread is otherwise null.
     */
    public void stopRendering() {
        Logger.logDebug(TAG, "onPauseMySurfaceView");
        boolean retry = true;
        running = false;
        while (retry) {
            try {
                renderThread.join();
                retry = false;
            } catch (InterruptedException e) {e.printStackTrace();
                // we will try it again and again...
            }
        }
    }
  
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.logDebug(TAG, "onTouchEvent: started");
		// A drag moves the strip one step (30 px, 15 while playing) for each MOVE event, toward
		// later pages when the finger goes left; auto-scroll stops until UP or CANCEL restores the
		// saved speed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
	    	touchDownX=event.getX();
	    	touchDownY=event.getY();
	    	savedScrollOffset=scrollOffset;
	    	if (bookmarkRects != null) {
       			for (int i=0; i<bookmarkRects.size(); i++) {
       				LineInfo marker = song.getMarker(i);
       				PointF coords = new PointF(marker.getLeft(), marker.getTop());
       				int iconHeight = bookmarkIcon.getHeight();
       				int iconWidth = bookmarkIcon.getWidth();
       				// The hit area is icon height by label plus icon width at the corner stored on
       				// the marker by the frame's layout; when several match, the last one wins.
       				if (PaintUtil.isTouchNearCenter(coords, iconHeight, marker.getLabelWidth() + iconWidth, touchDownX, touchDownY)) {
       					// Jumps straight to the marker's position, with no clamping by
       					// scrollForward or scrollBackward.
       					scrollX=getBookmarkX(i);
       				}
       			}
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
	    	if (touchDownX-event.getX()>0) {
	    		scrollOffset=0;
				scrollBackward(getScrollStep());
			} else if (touchDownX-event.getX()<0) {
								scrollOffset=0;
				scrollForward(getScrollStep());
			} 
			break;
			
		case MotionEvent.ACTION_CANCEL:
			Logger.logDebug(TAG, "action CANCEL");
			// A cancelled drag, too, restores the saved auto-scroll speed.
			scrollOffset=savedScrollOffset;
			break;
			
		case MotionEvent.ACTION_UP:
			Logger.logDebug(TAG, "action UP");
	    	if (touchDownX-event.getX()>0) {
				scrollBackward(getScrollStep());
			} else if (touchDownX-event.getX()<0) {
				scrollForward(getScrollStep());
			} 
			scrollOffset=savedScrollOffset;
			break;
			
		case MotionEvent.ACTION_OUTSIDE:
			Logger.logDebug(TAG, "action OUTSIDE");
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
    
	// Bookmarks
	private float getBookmarkX(int bookmarkIndex) {
		// 0 when the song has no markers; otherwise the marker's total is used as a scroll
		// position.
		float result=0f;
		if (song.getMarkerCount() > 0) {
			LineInfo marker = song.getMarker(bookmarkIndex); 
			result = marker.getTotal();
		}
		return result;
	}
	
	@Override
	public void run() {
	
	// Each frame clears to black, builds pages if needed, draws them from scrollX, overlays the
	// strip and bookmarks, posts, then applies one auto-scroll step.
	while (running) {
		if (surfaceHolder.getSurface().isValid()) {
			Canvas canvas = surfaceHolder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.BLACK);

				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(1);
				paint.setColor(Color.GREEN);
				paint.setTextSize(18f);

				// Read once a frame, as the UI thread may replace the field meanwhile.
				List pages=this.pages;
				// An empty list, set by attach or setZoomPercent, triggers the build; a failed
				// build is not retried until buildFailed is cleared.
				if ((pages==null || pages.size()==0) && !buildFailed) {
					// A 1080 canvas at 80% gives 864.
					screenHeight = (int)(canvas.getHeight() * zoomPercent / 100);
					screenWidth = canvas.getWidth();
				
					// A 1920 wide canvas gives a 320 strip.
					leftStripWidth=canvas.getWidth()/6;
				
					// Each build puts the first page back at the strip's edge.
					scrollX=leftStripWidth;
					
					if (zoomPercent!=100) {
						// Centers the pages vertically: canvas 1080 and height 864 give offset
						// 108.
						verticalOffset = canvas.getHeight()/2 - (screenHeight/2);
					} else verticalOffset = 0;
					
					// On failure pages are left empty, and the build waits for a zoom change or
					// a new song; the error is shown once, on the UI thread.
					try {
						pages=this.pages=song.buildElements(screenHeight);
						// The rebuild makes new markers, so the bookmarks are laid out again.
						bookmarkRects=null;
					} catch (OutOfMemoryError e) {
						Logger.logException(TAG, "Can't load image, probably too large picture.", e);
						ACRA.getErrorReporter().handleSilentException(e);
						pages=this.pages=new ArrayList();
						buildFailed=true;
						// The dialog is shown from the UI thread, as this loop runs on the render
						// thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtil.showErrorDialog(TAG, context, R.string.alert_not_enough_memory_title,
										R.string.alert_not_enough_memory_message_multiple);
							}
						});
					} 
				}
			
				float pageTop = verticalOffset;
				float pageLeft = scrollX;
				
				if (pages!=null) {
					String currentPageLabel=null;
					for (int l=0;l<pages.size();l++) {
						PageRegion pagePart = (PageRegion)pages.get(l);
						Bitmap bitmap = pagePart.getSnippet();
						// With scrollX 320, screen 1920 and pages 1000 wide, page 0 spans 320 to
						// 1320 and page 1 spans 1320 to 2320; both are drawn.
						boolean isOnScreen = pageLeft + bitmap.getWidth() >=0 && pageLeft < screenWidth;
						boolean isAfterLeftStrip = pageLeft + bitmap.getWidth() > leftStripWidth;
						if (isOnScreen) {
							canvas.drawBitmap(bitmap, pageLeft, pageTop, null);
							// The label names the first visible page reaching past the strip, or
							// the last page when none does, numbered from 1. Page forward and back
							// step from the page at the strip.
							if (currentPageLabel==null && (isAfterLeftStrip || l==pages.size()-1)) {
								currentPageLabel=getResources().getString(R.string.play_song_title_progress, pagePart.getPageIndex()+1, pagePart.getIndex()+1);
								activity.showStatus(currentPageLabel);
								// Example: strip 320, pages 1000 wide, scrollX -900: page 0 ends
								// at 100, short of the strip, so page 1 gets the label and
								// pageIndex 1.
								pageIndex = isAfterLeftStrip ? l : pages.size();
							}
						}
						// Advances for off-screen pages too, so each page starts where the one
						// before ends.
						pageLeft += bitmap.getWidth();
					}
				} 

                // White at alpha 32 over the pages marks the reading edge.
                Rect leftMargin = new Rect(0, 0, leftStripWidth, canvas.getHeight());
                paint.setColor(Color.WHITE);
                paint.setAlpha(32);
                paint.setStyle(Style.FILL_AND_STROKE);
                canvas.drawRect(leftMargin, paint);

                if (song.getMarkerCount()>0) {
                	// Bookmark positions are laid out after each rebuild of the pages; later
                	// frames reuse the coordinates stored on the markers.
                	if (bookmarkRects == null) {
                		bookmarkRects = new ArrayList();
                		// Labels run left to right: each starts at the previous left plus its
                		// label width plus margin, measured at the 18 px text size set above.
                		float margin = bookmarkIcon.getHeight()+PaintUtil.getDefaultTextSize(getResources(), 30);
                		float top = canvas.getHeight() - margin - PaintUtil.getDefaultTextSize(getResources(), 30);
                		float left = margin;
                		for (int i=0; i<song.getMarkerCount(); i++) {
                			LineInfo marker = song.getMarker(i);
                			marker.setLeft(left);
                			marker.setTop(top);
                			marker.setRight(bookmarkIcon.getWidth() + left);
                			// The bottom, at two thirds of the icon height below top, is the text
                			// baseline; the label is drawn right of the icon.
                			marker.setBottom(bookmarkIcon.getHeight()/1.5f + top);
                			marker.setLabelWidth((int)paint.measureText(marker.getLabel()));
               			
							bookmarkRects.add(marker);
                			left += marker.getLabelWidth() + margin;
                		}
                	}
                	int bookmarkColor = getResources().getColor(R.color.fragment_bookmark);
                	paint.setColor(bookmarkColor);
                	for (int i=0; i<song.getMarkerCount(); i++) {
	            		LineInfo marker = song.getMarker(i);
	            		canvas.drawBitmap(bookmarkIcon, marker.getLeft(), marker.getTop(), paint);
	            		canvas.drawText(""+marker.getLabel(), 
	            						marker.getRight(), 
	            						marker.getBottom(), 
	            						paint);
	            	}						
                }
				surfaceHolder.unlockCanvasAndPost(canvas);
				// Runs after posting, so the speed is in pixels per frame and depends on the frame
				// rate.
				if (playState==1) scrollBackward(scrollOffset);
				}
			}
	    }
	}
	
	public void startPlayback() {
		Logger.logDebug(TAG, "start"); 
		playState=1;
	}
	
	public void pausePlayback() {
		Logger.logDebug(TAG, "pause"); 
        playState=2;
	}
	
	public void stopPlayback() {
		Logger.logDebug(TAG, "stop");
		playState=3;
		// Stopping also rewinds to the first page and shows the controls.
		resetToStart();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
        Logger.logDebug(TAG, "set screen size:"+w+"x"+h);
		// screenHeight holds the view height only until the next build sets the zoomed height.
		screenWidth=w;
		screenHeight=h;
	}

	/**
	 * Moves the pages right, capped at leftStripWidth, where the first page starts at the strip.
	 */
	public void scrollForward(float scrollOffset) {
		scrollX += scrollOffset; 
		if (scrollX>leftStripWidth) scrollX = leftStripWidth;
	}
	
	/**
	 * Moves the pages left down to -getContentWidth(): strip 320, three pages of 1000 and screen
	 * 1920 give a floor of -1400.
	 */
	public void scrollBackward(float scrollOffset) {
		scrollX -= scrollOffset; 
		float contentWidth = getContentWidth() * -1; 
		if (scrollX < (contentWidth)) scrollX=contentWidth;		
	}

	public void previousPage() {
		pageIndex--;
		// Stops at the first page.
		if (pageIndex<=0) pageIndex=0;
		scrollX = getPageOffset(pageIndex);
	}
	
	public void nextPage() {
		pageIndex++;
		// Can reach pages.size(), which scrolls past every page; needs pages to be non-null.
		if (pageIndex>=pages.size()) pageIndex=pages.size();
		scrollX = getPageOffset(pageIndex);
	}
	
	/**
	 * Strip width minus the widths before the target, placing the target at the strip: strip 320
	 * and widths 1000 and 800 give -1480 for index 2.
	 */
	private float getPageOffset(int targetPageIndex) {
		float offset = leftStripWidth;
		for (int i=0; i<targetPageIndex; i++) {
			offset -= ((PageRegion)pages.get(i)).getSnippet().getWidth();
		}
		return offset;
	}
	
	/**
	 * Also stops playback and shows the activity's controls.
	 */
	public void resetToStart() {
		scrollX=leftStripWidth;
		pageIndex=0;
		playState=3;
		activity.setControlsVisible(true);
	}
	
	/**
	 * Exact float compare; true after resetToStart, a rebuild, or scrollForward reaching its cap.
	 */
	public boolean isAtStart() {
		return scrollX==leftStripWidth;
	}
	
	public void jumpToEnd() {
		// One past the last page, so every page sits left of the strip.
		pageIndex=pages.size();
		scrollX = getPageOffset(pageIndex);
		playState=3;
		activity.setControlsVisible(true);
	}
	
	private float getContentWidth() {
		float width = leftStripWidth;
		// Pages not built yet add no width.
		List pages=this.pages;
		for (int i=0; pages!=null && i<pages.size(); i++) {
			width += ((PageRegion)pages.get(i)).getSnippet().getWidth();
		}
		width -= screenWidth;
		return width;
	}
	
	public void nudgeForward() {
		// Changes auto-scroll speed by 0.1 px per frame; no bound is applied here.
		scrollOffset += 0.1f;
	}
	
	public void nudgeBackward() {
		scrollOffset -= 0.1f;
		
	}

	public float getScrollOffset() {
		return scrollOffset;
	}
	
	public void setScrollOffset(float scrollOffset) {
		this.scrollOffset = scrollOffset;
	}

	public void zoomIn() {
		// Highest reachable value from 100 is 195; like zoomOut, this only changes the field,
		// which takes effect at the next build.
		if ((zoomPercent+5f)<200f) zoomPercent+=5;		
	}
	
	public void zoomOut() {
		if ((zoomPercent+5f)>10f) zoomPercent-=5;		
	}
	
	public float getZoomPercent() {
		return zoomPercent;
	}
	
	public void setZoomPercent(float zoom) {
		zoomPercent=zoom;
		// A new empty list makes the next frame rebuild at the new height; a frame being drawn
		// keeps the old list.
		if (pages!=null) pages=new ArrayList();
		// Lets a build that ran out of memory be tried again at the new zoom.
		buildFailed=false;
	}

	// half step while playing
	private float getScrollStep() {
		return playState==1? 30f/2 : 30f; 
	}
}
