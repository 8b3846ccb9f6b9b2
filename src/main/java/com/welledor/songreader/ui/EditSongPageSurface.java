/*
 * Lets the user draw, select, resize, move and delete rectangular regions on one song line image,
 * and attach symbol markers to them, with scroll arrows for images larger than the view. Touch
 * handling on the UI thread changes the current page's region list and the region being edited. A
 * separate render thread, started by resumeSurface and stopped by pauseSurface, repaints whenever
 * a finger is down or needsRedraw is set. Both threads lock the region list. setSongPages or
 * loadPage must have loaded an image before touches or drawing, since both rely on page,
 * background and scrollState. Each finger lift saves the song through SongRepository.
 */
package com.welledor.songreader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welledor.songreader.R;
import com.welledor.songreader.listeners.ActionListener;
import com.welledor.songreader.model.PageMarker;
import com.welledor.songreader.model.PageRegion;
import com.welledor.songreader.model.ScrollState;
import com.welledor.songreader.model.Song;
import com.welledor.songreader.model.SongPage;
import com.welledor.songreader.util.DialogUtil;
import com.welledor.songreader.util.Logger;
import com.welledor.songreader.util.PaintUtil;
import com.welledor.songreader.util.ScrollingTask;
import com.welledor.songreader.util.SongRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.acra.ACRA;

/**
 * Runnable is the render loop run by renderThread; ActionListener lets a ScrollingTask request
 * repaints while an arrow is held.
 */
public class EditSongPageSurface extends SurfaceView implements SurfaceHolder.Callback, ActionListener, Runnable {

	private Bitmap background;
	static String logTag = "EditSongPageSurface";

	private SurfaceHolder holder;

	private Context context;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Screen coordinates of the latest ACTION_DOWN; drag scrolling measures the finger's travel
	 * from here.
	 */
	volatile float startX; 
	volatile float startY;
	volatile float lastX; 
	volatile float lastY;

	/**
	 * These hold the width and height last passed to setScreenSize. loadPage uses them to
	 * build a ScrollState, even when none existed yet.
	 */
	volatile float screenWidth; 
	volatile float screenHeight;

	/**
	 * Replaced by loadPage for each image that loads. Touch, drawing and setScreenSize all read
	 * it, so it stays null until a first image loads.
	 */
	private ScrollState scrollState;
	/**
	 * A new timer is made for each press on a scroll arrow and cancelled when that press lifts or
	 * is cancelled.
	 */
	private Timer repeatTimer;
	private Bitmap stretchUpButton;
	private Bitmap stretchLrButton;
	private Bitmap deleteButton;
	private Bitmap arrowUp;
	private Bitmap arrowDown;
	private Bitmap arrowLeft;
	private Bitmap arrowRight;
	private SongPage page;
	/**
	 * Region being drawn or edited by the current gesture, or null between gestures. The render
	 * thread draws it apart from the page's list until a lift adds it.
	 */
	private PageRegion actualFragment;
	/**
	 * While true, the render loop repaints on every pass, not only when needsRedraw is set.
	 */
	volatile boolean touching=false;
	/**
	 * Code of what the current press hit: 0 for nothing, 6-9 for scroll arrows, 1-4 for sizing
	 * handles, 5 for delete, 10 for move, 14 for drag scrolling, and the symbol codes. ACTION_MOVE
	 * and ACTION_UP branch on it, and a lift resets it to 0.
	 */
	int hitType;
	boolean longPressActive=false;
	/**
	 * Set by applyFragmentColors for the region being drawn and read when that region's symbol
	 * icons are tinted.
	 */
	private int symbolColor;
	private Song pageSource;
	
	private SongRepository loader;
	
	private Bitmap bookmarkIcon;
	private Bitmap segnoIcon;
	private Bitmap codaIcon;
	private Bitmap dsAlCodaIcon;
	private Bitmap dcAlCodaIcon;
	private Bitmap alCodaIcon;
	/**
	 * Maps a hit type, as a string, to its symbol icon. It goes to hitTest and dragHandle so they
	 * can size symbol handles.
	 */
	private Map symbolIcons;
	
	public EditSongPageSurface(Context context) {
		super(context);
		this.context=context;
		   holder = getHolder();
		getHolder().addCallback(this);
		loadBitmaps(context);

	}

	public EditSongPageSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		   holder = getHolder();
		loadBitmaps(context);

	}
	/**
	 * Decodes the bitmap on first use if it is still null. The render loop reads handle height
	 * through this.
	 */
	private Bitmap getStretchUpButton(){
		if (stretchUpButton==null){
			stretchUpButton=BitmapFactory.decodeResource(getResources(), R.drawable.btn_stretch_up);
		}
		return stretchUpButton;
	}
	/**
	 * Decodes every button, arrow and symbol bitmap once per view. The stretch button's height
	 * sets the handle size for layout and hit tests, and the left arrow's height sizes the
	 * ScrollState scroll controls.
	 */
	private void loadBitmaps(Context context){
		   stretchLrButton=BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_stretch_lr);
		   stretchUpButton=BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_stretch_up);
		   deleteButton=BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_del);

		   arrowUp=BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_up);
		   arrowDown=BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_down);
		   arrowLeft=BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_left);
		   arrowRight=BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_right);
		   
		   bookmarkIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_symbol_bookmark);
		   segnoIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_symbol_segno);
		   codaIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_symbol_coda);
		   dsAlCodaIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_symbol_dsalcoda);
		   dcAlCodaIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_symbol_dcalcoda);
		   alCodaIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_symbol_alcoda);
		   
		   symbolIcons=new HashMap();
		   
		   // keys are the hit types of the symbol handles
		   symbolIcons.put("15",bookmarkIcon);
		   symbolIcons.put("17",codaIcon);
		   symbolIcons.put("16",segnoIcon);
		   symbolIcons.put("18",dcAlCodaIcon);
		   symbolIcons.put("19",dsAlCodaIcon);
		   symbolIcons.put("20",alCodaIcon);
		   

			// Registered here so both constructors get the long click listener.
			this.setOnLongClickListener(new EditSongLongClickListener(this));

	}
	

	/**
	 * Turns a long press into drag-scroll mode, but only when the current region is under 4 pixels
	 * both wide and high. For example, 2 by 3 qualifies and 5 by 2 does not. It saves the scroll
	 * position for dragScroll to start from and drops the region so no lift adds it.
	 */
	final void initLongPress(){
		if (actualFragment!=null){
			Logger.logDebug(logTag, "initLongPress: width:"+actualFragment.getWidth()+", height:"+actualFragment.getHeight());
			if (actualFragment.getWidth()<4 &&  actualFragment.getHeight()<4){
				longPressActive=true;
				// 14: scroll by dragging anywhere
				hitType=14;
				scrollState.saveScrollPosition();
				actualFragment=null;
			}

		} else
			Logger.logDebug(logTag, "initLongPress: songPageFragmentActual==null");
	}
	/**
	 * Stores the size for the next loadPage. When a ScrollState exists, it also passes the size on
	 * and lays out its rectangles again.
	 */
	public void setScreenSize(float w, float h){

		screenHeight=h;
		screenWidth=w;

		if (scrollState!=null){
			scrollState.setScreenHeight(h);
			scrollState.setScreenWidth(w);
			scrollState.layoutRects();
		} else
			Logger.logDebug(logTag, "cant set scroll pos as backgroundImage is probably empty");
	}

	public void setSongPages(SongRepository pageLoaderService,Song source) {
		loader = pageLoaderService;
		pageSource = source;
		// With no lines, no page is loaded, so page and background stay unset.
		if (source.getLineCount() > 0) {
			Logger.logDebug(logTag, "Load first image");
			loadPage(0);
		}
		
	}

	/* Callback invoked when the surface dimensions change. */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logger.logDebug(logTag, "surfaceChanged");
	}

	/*
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		   Logger.logDebug(logTag, "surfaceCreated");
	
	}

	/*
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		   Logger.logDebug(logTag, "surfaceDestroyed");
	}


	private Thread renderThread = null;
	/**
	 * running is set before the thread starts so the loop does not exit at once. Each call makes a
	 * new thread, so calls should alternate with pauseSurface.
	 */
	public void resumeSurface(){
		Logger.logDebug(logTag, "onResumeMySurfaceView");
		running=true;
		renderThread = new Thread(this);
		renderThread.start();
		
     
	}

	/**
	 * One-shot repaint request. The render loop clears it after a pass that draws the background.
	 */
	volatile boolean needsRedraw=false;
	/**
	 * Clears running and then joins the render thread, retrying after interrupts. It returns only
	 * after the loop has ended and released its canvas. It needs a thread started by
	 * resumeSurface.
	 */
	public void pauseSurface(){
        Logger.logDebug(logTag, "onPauseMySurfaceView");
        boolean retry = true;
        running=false;
        while(retry) {
            try {
                renderThread.join();
                retry = false;
            } catch (InterruptedException e) {
            	e.printStackTrace();
            }
        }
	}


	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Touch point in image coordinates, clamped to the image. For example, x 50 with an
		// absolute scroll of 300 on an image 320 wide gives 350, which is clamped to 320.
		float calcX=event.getX()+scrollState.getAbsScrollX();
		float calcY=event.getY()+scrollState.getAbsScrollY();
		if (calcX<0) calcX=0;
		if (calcX>background.getWidth()) calcX=background.getWidth();
		if (calcY<0) calcY=0;
		if (calcY>background.getHeight()) calcY=background.getHeight();
		
		
		// Passing the event to View keeps long click detection working, which starts drag
		// scrolling through the long click listener.
		super.onTouchEvent(event);
		 switch (action){
			
		 case MotionEvent.ACTION_DOWN:
			    Logger.logDebug(logTag, "action DOWN");
				startX=event.getX();
				startY=event.getY();
				// Regions are laid out with the current handle size before hit testing, so handles
				// match what is drawn.
				page.layoutRegions(stretchUpButton.getHeight());
				touching=true;
				// Scroll controls are tested first. A result of 0 means none was hit and regions
				// get tested.
				hitType=scrollState.hitScrollButton(stretchUpButton.getHeight(), event.getX(), event.getY());
				if (longPressActive){
					initLongPress();
				}
				// 6-9: scroll arrow buttons
				if (hitType==9 
						|| hitType==8 
						|| hitType==6 
						|| hitType==7){
					// Scrolls every 50 ms, starting after 50 ms, until the lift or cancel stops
					// the timer. Each tick can call perform to repaint.
					repeatTimer = new Timer();
					repeatTimer.schedule(new ScrollingTask(scrollState,hitType,this), 50,50); 
					scrollState.pressScrollButton(hitType);
					needsRedraw=true;
				} else if (hitType==0 && actualFragment==null){

					if (page.getRegions().size()>0){
						// Walks from last to first because later regions are drawn on top, so the
						// topmost region under the finger wins.
						for (int i=page.getRegions().size()-1; i>-1;i--){
							PageRegion f = page.getRegions().get(i);
							hitType=f.hitTest(stretchUpButton.getHeight(), event.getX(), event.getY(),scrollState.getScrollX(),scrollState.getScrollY(),symbolIcons);
							// 5: delete button
							if (hitType==5){
								// Locked because the render thread iterates this list while
								// drawing.
								synchronized (page.getRegions()){
									page.getRegions().remove(i);
								}
								break;
							} else if (hitType!=0 || f.isSelected()){
								
								if (hitType==11 || hitType==12 || hitType==13 || hitType==15 || hitType==17 || hitType==16 || hitType==18 || hitType==19 || hitType==20){
									Logger.logDebug(logTag, "action repetition recognized:"+hitType);
								} else if (f.isSelected()){
									// 10: move the whole fragment
									hitType=10;
								}
								
								f.setSelected(true);
								actualFragment=f;
								break;
							}
						}
					}
					// A new region starts only when nothing was taken, nothing was deleted, and
					// the touch lies strictly inside the image. Clamping moves outside touches
					// onto an edge, which fails these checks.
					if (actualFragment==null && hitType!=5 
							
							&& calcX>0 && calcX < background.getWidth()
							&& calcY>0 && calcY < background.getHeight()
					){
						// Starts as a zero-size region at the image point; ACTION_MOVE then drags
						// its right and bottom edges.
						actualFragment=new PageRegion(event.getX()+scrollState.getAbsScrollX(),event.getY()+scrollState.getAbsScrollY(),event.getX()+scrollState.getAbsScrollX(),event.getY()+scrollState.getAbsScrollY());
						actualFragment.setSelected(true);
					}
				} 
			break;
		case MotionEvent.ACTION_CANCEL:
			touching=false;
			actualFragment=null;
			// A cancelled press on a scroll arrow ends its repeat as a lift does.
			if (hitType==9 || hitType==8 || hitType==6 ||  hitType==7) repeatTimer.cancel();

			break;
		case MotionEvent.ACTION_OUTSIDE:
			touching=false;
			actualFragment=null;
			break;
		case MotionEvent.ACTION_UP:
			Logger.logDebug(logTag, "action UP:"+hitType);
			touching=false;
			// Ends drag-scroll mode; later presses hit-test normally again.
			if (hitType==14){
				
				needsRedraw=true;
				longPressActive=false;
			} else if (hitType==9 || hitType==8 || hitType==6 ||  hitType==7){
				repeatTimer.cancel();
				needsRedraw=true;
			} else if (hitType==0 ){
				// A new region is kept only if its top-left corner does not fall inside an
				// existing region.
				if (actualFragment!=null && !page.intersects(actualFragment.getLeft(), actualFragment.getTop(),scrollState.getScrollX(),scrollState.getScrollY()) ){
					// A press without movement gives zero size and is dropped. Otherwise, after
					// normalize, sides under 10 are widened to 40. For example, a drag 6 high gets
					// its bottom at top plus 40.
					if (actualFragment.getHeight()!=0 || actualFragment.getWidth()!=0){
						actualFragment.normalize();
						if (actualFragment.getHeight()<10) actualFragment.setBottom(actualFragment.getTop()+40);
						if (actualFragment.getWidth()<10) actualFragment.setRight(actualFragment.getLeft()+40);
						Logger.logDebug(logTag, "fragment to be added, height:"+actualFragment.getHeight()+", w:"+actualFragment.getWidth());
						synchronized (page.getRegions()){
							page.addRegion(actualFragment);

						}
					} else {
						Logger.logDebug(logTag, "Skipping zero size fragment.");
						actualFragment=null;
						needsRedraw=true;
					}
				}
			}
			// Saves on every lift, whatever the gesture did, then clears the gesture state.
			SongRepository.saveSongXml(pageSource);
			actualFragment=null;
			hitType=0;
			break;
		case MotionEvent.ACTION_MOVE:
			 touching=true;
			 // Handles follow the region as it changes; drag scrolling has no region.
			 if (actualFragment!=null && hitType!=14){
					actualFragment.buildHandles(stretchUpButton.getHeight());
			 }
			if (hitType==5 ){
				Logger.logDebug(logTag, "do delete");
			}
			else if (hitType==14 ){
				Logger.logDebug(logTag, "scroll anywhere startX:"+startX+", startY:"+startY+", endX:"+event.getX()+", endY:"+event.getY()+", scrollXABS:"+scrollState.getAbsScrollX());
				
				// Scrolls by the distance from the down point to the current point.
				scrollState.dragScroll(startX,startY, event.getX(),event.getY());
				
			}
			else if ((hitType==6 || hitType==7 || hitType==8 ||  hitType==9)){
				Logger.logDebug(logTag, "process scrolling");		
			}
			// 1-4: sizing handles
			else if (hitType==3 || hitType==4 || hitType==1 || hitType==2){
				Logger.logDebug(logTag, "do fragmetn sizing:"+hitType+", actualRepeId:"+actualFragment.getActiveMarker()+", calcX:"+calcX+", calcY:"+calcY);
				// Sizing handles get the clamped image point, so edges stay inside the image.
				actualFragment.dragHandle(hitType,calcX,calcY,symbolIcons);
			} 
			else {
				if (hitType!=0)  {
					Logger.logDebug(logTag, "do action move:"+hitType+", actualRepeId:"+actualFragment.getActiveMarker());
					// Move and symbol codes go to dragHandle too; the region decides what each
					// code changes.
					actualFragment.dragHandle(hitType, calcX,calcY,symbolIcons);
				} else {
					Logger.logDebug(logTag, "otherAction:");
					if (actualFragment!=null){
						// The new region's far corner follows the finger. It may end left of or
						// above its start, which the lift's normalize handles.
						actualFragment.setRight( calcX);
						actualFragment.setBottom( calcY);
					}
				}
			}

			break;
		}
		return true;
	} 

	/**
	 * Sets page even if the image fails. An OutOfMemoryError is logged, reported silently through
	 * ACRA and shown in a dialog. It returns true only when a background bitmap is present, which
	 * also rebuilds scrolling and asks for a repaint.
	 */
	public boolean loadPage(int pageJump){
		boolean success=false;
		page=pageSource.getLine(pageJump);
		try {
			background=pageSource.getLineImage(pageJump);
		} catch (OutOfMemoryError ex){
			Logger.logException(logTag, "Can't load image, probably too large picture.", ex);
			ACRA.getErrorReporter().handleSilentException(ex);
			DialogUtil.showErrorDialog(logTag, context, R.string.alert_not_enough_memory_title, R.string.alert_not_enough_memory_message);
		}
		if (background!=null){
			// Each image gets its own ScrollState, also one that fits inside the view.
			scrollState=new ScrollState(10,10,background.getWidth(),background.getHeight(),screenWidth,screenHeight, arrowLeft.getHeight());
			// Minimum size follows the image so layouts can size the view to it.
			this.setMinimumHeight(background.getHeight());
			this.setMinimumWidth(background.getWidth());
			needsRedraw=true;
			success=true;
		} else 
			Logger.logDebug(logTag, "Warning:cant read file, bitmapBackground is null"+page.getFile());
		return success;
	}


	volatile boolean running=false;
	@Override
	public void run() {
		while (running) {
			// Draws only while the surface is valid and a finger is down or a repaint was
			// requested.
			if (holder.getSurface().isValid() && (touching || needsRedraw)) {
				Canvas canvas = holder.lockCanvas();

				canvas.drawColor(Color.BLACK);

				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1);



				if (background!=null){
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.BLACK);

					canvas.drawRect(0, 0, background.getWidth(), background.getHeight(), paint);
					canvas.setDensity(background.getDensity());
					// The image is drawn at the current scroll offsets; regions and handles add
					// the same offsets to stay aligned with it.
					canvas.drawBitmap(background,scrollState.getScrollX(),scrollState.getScrollY(), null);
					paint.setStyle(Paint.Style.STROKE);
					needsRedraw=false;
				}

				// The list is read once and locked while drawn, as the UI thread locks it to
				// change it.
				List<PageRegion> regions=page.getRegions();
				synchronized (regions){
					int repeats=regions.size();
					for (int i=0;i<repeats;i++){
						PageRegion f=regions.get(i);
						// Index is set each pass so the label shows the current position after
						// deletions.
						f.setIndex(i);
						f.buildHandles(getStretchUpButton().getHeight());
						drawFragment(canvas,paint, f,repeats);

					}
				}

				// Read once, as a lift clears the field.
				PageRegion current=actualFragment;
				if (current!=null){
					current.buildHandles(getStretchUpButton().getHeight());
					// -1 leaves off the index label, as this region is not yet in the list.
					drawFragment(canvas,paint,current,-1);
				}
				drawScrollArrows(canvas,paint);

				// drawOverlay only runs in drag-scroll mode.
				if (hitType==14 && longPressActive){
					drawOverlay(canvas,paint);	
				}
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
	/**
	 * Draws arrows at alpha 128 and the scroll bar at 64, for each direction the image overflows.
	 */
	private void drawScrollArrows(Canvas canvas,Paint paint){
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		if (scrollState.hasHorizontalScroll()){

			paint.setAlpha(128);
			canvas.drawBitmap(arrowLeft, scrollState.getPosScrollLeft().x,scrollState.getPosScrollLeft().y, paint);
			canvas.drawBitmap(arrowRight, scrollState.getPosScrollRight().x,scrollState.getPosScrollRight().y, paint);

			paint.setAlpha(128);
			paint.setAlpha(64);
			canvas.drawRoundRect(scrollState.getScrollBarLeftRightRect(), 5, 5, paint);

		}

		if (scrollState.hasVerticalScroll()){
			paint.setAlpha(128);

			canvas.drawBitmap(arrowUp, scrollState.getPosScrollUp().x,scrollState.getPosScrollUp().y, paint);
			canvas.drawBitmap(arrowDown, scrollState.getPosScrollDown().x,scrollState.getPosScrollDown().y, paint);

			paint.setAlpha(128);
			paint.setAlpha(64);
			canvas.drawRoundRect(scrollState.getScrollBarUpDownRect(), 5, 5, paint);

		}
	}
	/**
	 * Skips a region whose edges are all at or below 0. Otherwise it draws the outline, then any
	 * markers, then the label for listed regions, then its five handles. For the third of five
	 * regions, the label is "3/5", right-aligned 35 px in from the left edge on a 40 by 13 box.
	 */
	private void drawFragment(Canvas canvas, Paint paint,PageRegion f,int repeatCount){
		if (f==null) return;
		if (f.getLeft()>0 || f.getTop()>0 || f.getRight()>0 ||f.getBottom()>0) {
			applyFragmentColors(paint,f);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(f.getLeft()+scrollState.getScrollX(), f.getTop()+scrollState.getScrollY(),f.getRight()+scrollState.getScrollX(), f.getBottom()+scrollState.getScrollY(),paint );
			if (f.hasMarkers()){
				drawFragmentSymbols(paint,canvas, f);
			}
			paint.setStyle(Paint.Style.STROKE);
			if (repeatCount>-1){
				String info=""+(f.getIndex()+1)+"/"+repeatCount;
				paint.setTextSize(13);
				paint.setAlpha(64);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(f.getLeft()+scrollState.getScrollX(), f.getTop()+scrollState.getScrollY(), f.getLeft()+scrollState.getScrollX()+40, f.getTop()+scrollState.getScrollY()+13, paint);
				// The box above is filled in the region color at low alpha; the text then switches
				// to the description color.
				paint.setColor(getResources().getColor(R.color.fragment_description));
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(info, f.getLeft()+scrollState.getScrollX()+35, f.getTop()+scrollState.getScrollY()+11,paint);
			}
			paint.setAlpha(128);
			canvas.drawBitmap(stretchUpButton, f.getHandleTop().x+scrollState.getScrollX(),f.getHandleTop().y+scrollState.getScrollY(), paint);
			canvas.drawBitmap(stretchUpButton, f.getHandleBottom().x+scrollState.getScrollX(),f.getHandleBottom().y+scrollState.getScrollY(), paint);
			canvas.drawBitmap(stretchLrButton, f.getHandleLeft().x+scrollState.getScrollX(),f.getHandleLeft().y+scrollState.getScrollY(), paint);
			canvas.drawBitmap(stretchLrButton, f.getHandleRight().x+scrollState.getScrollX(),f.getHandleRight().y+scrollState.getScrollY(), paint);
			canvas.drawBitmap(deleteButton, f.getHandleCorner().x+scrollState.getScrollX(),f.getHandleCorner().y+scrollState.getScrollY(), paint);

		}
	}


	private void drawOverlay(Canvas canvas, Paint paint){


	}

	/**
	 * Selection picks both the outline color and the symbol tint in symbolColor, so it must run
	 * before the symbols are drawn.
	 */
	private void applyFragmentColors(Paint paint,PageRegion fragment){


		if (fragment.isSelected()){
			paint.setColor(getResources().getColor(R.color.fragment_selected));
			symbolColor= getResources().getColor(R.color.music_symbol_selected);
		} else {
			paint.setColor(getResources().getColor(R.color.fragment_default));
			symbolColor=getResources().getColor(R.color.music_symbol_default);
		}


	}

	/**
	 * Types 1 and 2 draw a thick and a thin bar line with two dots 15 px above and below
	 * mid-height. Type 2 also draws a line at getX, a ": id" label ending at getY, and the bar
	 * mirrored at getY. Types 3-8 draw an icon at getX, half an icon below the top handle. For
	 * example, type 1 at x 100, unscrolled, fills 100-105 and 101-102, with dots at x 112.
	 */
	private void drawFragmentSymbols(Paint paint,Canvas canvas,PageRegion fragment){

		for (PageMarker m : fragment.getMarkers()){
			float secondPartX=m.getX();
			int signY=1;
			// 2: repeat with a second bar line
			if (m.getType()==2){
				signY=-1;
				if (m.getX()>-1)
					canvas.drawRect(secondPartX-1+scrollState.getScrollX(), fragment.getTop()+scrollState.getScrollY(),secondPartX-1-1+scrollState.getScrollX(), fragment.getBottom()+scrollState.getScrollY(), paint);
				paint.setAlpha(128);
				paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(m.getY() - 1+scrollState.getScrollX()-25, fragment.getTop()+scrollState.getScrollY(), m.getY()-1+scrollState.getScrollX(), fragment.getTop()+scrollState.getScrollY()+26, paint);
				paint.setColor(getResources().getColor(R.color.fragment_description));
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(": "+m.getId(), m.getY()-1+scrollState.getScrollX()-6, fragment.getTop()+scrollState.getScrollY()+18, paint);
				paint.setAlpha(128);
				// Restores the region colors after the label's description color.
				applyFragmentColors(paint,fragment);
				secondPartX=m.getY();
				paint.setStyle(Paint.Style.STROKE);
			}
			if (m.getType()==2 || m.getType()==1 ){
				canvas.drawRect(secondPartX+scrollState.getScrollX(), fragment.getTop()+scrollState.getScrollY(),secondPartX+5*signY+scrollState.getScrollX(), fragment.getBottom()+scrollState.getScrollY(), paint);
				canvas.drawRect(secondPartX+1*signY+scrollState.getScrollX(), fragment.getTop()+scrollState.getScrollY(),secondPartX+scrollState.getScrollX()+2*signY, fragment.getBottom()+scrollState.getScrollY(), paint);

				float markSize=fragment.getHeight()/2;
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawCircle(12*signY+secondPartX+scrollState.getScrollX(), fragment.getTop()+markSize-15+scrollState.getScrollY(), 4, paint);
				canvas.drawCircle(12*signY+secondPartX+scrollState.getScrollX(), fragment.getTop()+markSize+15+scrollState.getScrollY(), 4, paint);
			}
			float sx=m.getX()+scrollState.getScrollX();
			if (m.getType()==3){
				float sy=fragment.getHandleTop().y+bookmarkIcon.getHeight()/2+scrollState.getScrollY();
				drawSymbol(bookmarkIcon, sx,sy, canvas, symbolColor);
			} else if (m.getType()==4){
				float sy=fragment.getHandleTop().y+segnoIcon.getHeight()/2+scrollState.getScrollY();
				drawSymbol(segnoIcon, sx,sy, canvas, symbolColor);
			} else if (m.getType()==5){
				float sy=fragment.getHandleTop().y+codaIcon.getHeight()/2+scrollState.getScrollY();
				drawSymbol(codaIcon, sx,sy, canvas, symbolColor);
			} else if (m.getType()==6){
				float sy=fragment.getHandleTop().y+dsAlCodaIcon.getHeight()/2+scrollState.getScrollY();
				drawSymbol(dsAlCodaIcon, sx,sy, canvas, symbolColor);
			} else if (m.getType()==7){
				float sy=fragment.getHandleTop().y+dcAlCodaIcon.getHeight()/2+scrollState.getScrollY();
				drawSymbol(dcAlCodaIcon, sx,sy, canvas, symbolColor);
			} else if (m.getType()==8){
				float sy=fragment.getHandleTop().y+alCodaIcon.getHeight()/2+scrollState.getScrollY();
				drawSymbol(alCodaIcon, sx,sy, canvas, symbolColor);
			}
		}
	}

	/**
	 * Draws a translucent backing box at the icon's size, then the icon tinted with the given
	 * color at alpha 224.
	 */
	private void drawSymbol(Bitmap bitmap,float sx,float sy, Canvas canvas,int symbolColor){
		paint.setAlpha(64);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(sx,sy,sx+bitmap.getWidth(), sy+bitmap.getHeight(), paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAlpha(224);
		canvas.drawBitmap(PaintUtil.applyColorFilter(bitmap,symbolColor), sx, sy, paint);

	}

	/**
	 * Removes every region of the page and saves, then clears the gesture state and asks for a
	 * repaint.
	 */
	public void reset(){
		page.resetRegions();
		SongRepository.saveSongXml(pageSource);
		startX=0; 
		startY=0;
		lastX=0; 
		lastY=0;
		touching=false;
		needsRedraw=true;
	}

	@Override
	public void perform() {
		needsRedraw=true;
		
	}
	
	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh) {
		    super.onSizeChanged(w, h, oldw, oldh);
		    // Each size change goes to setScreenSize, which relayouts scrolling if an image is
		    // loaded.
		    setScreenSize(w, h);
		  }
	
	/**
	 * Scans every region and returns true if any is selected.
	 */
	public boolean hasSelectedFragment(){
		boolean success=false;
		int repeats=page.getRegions().size();
		for (int i=0;i<repeats;i++){
			PageRegion f=page.getRegions().get(i);
			if (f.isSelected())
				success=true;
		}
		return success;
		
		
		
	} 
	
	/**
	 * Returns the selected region with the highest index, or null when none is selected.
	 */
	public PageRegion getSelectedFragment(){
		PageRegion result=null;
		int repeats=page.getRegions().size();
		for (int i=0;i<repeats;i++){
			PageRegion f=page.getRegions().get(i);
			if (f.isSelected())
				result=f;
		}
		
		return result;
	}
	
	/**
	 * Removes only the selected region with the highest index. This method does not save.
	 */
	public void deleteSelectedFragment(){
		
		if (page.getRegions().size()> 0){
			for (int i = page.getRegions().size() - 1; i > -1; i--) {
				PageRegion selectedRepeat = page.getRegions().get(i);
				if (selectedRepeat.isSelected()) {
					
					page.getRegions().remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Clears the markers of the selected region with the highest index, leaving the region in
	 * place.
	 */
	public void editSelectedFragment(){
			if (page.getRegions().size()> 0){
				for (int i = page.getRegions().size() - 1; i > -1; i--) {
					PageRegion selectedRepeat = page.getRegions().get(i);
					if (selectedRepeat.isSelected()) {
						selectedRepeat.clearMarkers();
						break;
					}
				}
			}
		}
	
	public void performAction(int action) {
		performFragmentAction(action, null);
		

	}

	/**
	 * Needs a selected region. Action 2 adds a primary marker numbered from the song's repeat
	 * count before that region; other actions add a marker of that type with the given text. It
	 * then saves and asks for a repaint.
	 */
	public void performFragmentAction(int action, String text){
		if (action==2){
			int repeatCount=pageSource.getRepeatCountBefore(getSelectedFragment());
			getSelectedFragment().addPrimaryMarker(repeatCount);
		} else
			getSelectedFragment().addTypedMarker(action, text);
		SongRepository.saveSongXml(pageSource);
		needsRedraw=true;

	}


}
