/*
 * Tracks a scroll offset for content larger than the screen, along with the positions of four
 * scroll buttons and the scroll bar rectangles derived from them. Offsets are clamped between
 * screen size minus content size and 0, so they are never positive. A touch is mapped by
 * hitScrollButton to a code, and pressScrollButton turns that code into a step. dragScroll applies
 * drag distances to the offset stored by saveScrollPosition. Each step and drag ends in
 * layoutRects, which rebuilds the rectangles read by the bar getters.
 */
package com.welledor.songreader.model;

import android.graphics.PointF;
import android.graphics.RectF;

import com.welledor.songreader.util.PaintUtil;

public class ScrollState {
	/**
	 * Every method that moves these clamps any value above 0 back to 0.
	 */
	private float scrollX = 0;
	private float scrollY = 0;

	private float stepX = 10;
	private float stepY = 10;

	private float maxSizeX;
	private float maxSizeY;

	private float screenWidth;
	private float screenHeight;

	// positions of scroll buttons.
	private PointF posScrollLeft;
	private PointF posScrollRight;
	private PointF posScrollUp;
	private PointF posScrollDown;
	private RectF rectScrollLeftRight;
	private RectF rectScrollUpDown;
	private RectF rectScrollBarLeftRight;
	private RectF rectScrollBarUpDown;
	/**
	 * These hold the offset at the last saveScrollPosition call; scrollBy adds drag distances to
	 * them, not to the current offset.
	 */
	private float savedScrollX=0;
	private float savedScrollY=0;
	private float barSize;
	private float touchX;
	private float touchY;

	/**
	 * Rebuilds button positions and bar rectangles from the current sizes and offsets. The screen
	 * size setters do not call it, so it must run after them before the getters are read.
	 */
	public void layoutRects() {
		
		float x=Math.abs(screenWidth);
		float y=Math.abs(screenHeight);		

		// Position scroll buttons in a way they can be accessed.
		posScrollLeft=new PointF(0,y-barSize);
		posScrollRight=new PointF(x-(barSize*2), y-barSize);
		posScrollDown=new PointF(x-barSize, y-(barSize*2));
		posScrollUp=new PointF(x-barSize, 0);

		// define scroll ranges for pointer.
		rectScrollLeftRight=new RectF(getPosScrollLeft().x+barSize, getPosScrollLeft().y, getPosScrollRight().x, getPosScrollRight().y+barSize);
		rectScrollUpDown=new RectF( getPosScrollUp().x,getPosScrollUp().y+barSize, getPosScrollDown().x+barSize, getPosScrollDown().y);

		// define sizes of scroll bars, relative to the scrollable size.
		float barHeight=barSize/4;
		
		float totSizeX=Math.abs(screenWidth-(barSize*2));
		float totSizeY=Math.abs(screenHeight-(barSize*2));

		// Bar length is the track length times the visible fraction: a 520 track and 1040 content
		// give 50 percent, so a 260 pixel bar. Float division makes a zero content size infinite
		// or NaN rather than throwing.
		float sizePercY=(totSizeY/maxSizeY)*100;
		float pixY=(totSizeY/100)*sizePercY;
		// Bar start follows the offset as a fraction of the content: an offset of -520 out of 1040
		// is 50 percent, so 260 along the track plus barSize 40 gives 300.
		float y1=(totSizeY/100)*((Math.abs(getAbsScrollY())/maxSizeY)*100)+barSize;
		rectScrollBarUpDown=new RectF(getPosScrollDown().x+barSize-(barHeight), y1, getPosScrollDown().x+barSize, y1+pixY);
		
		float sizePercX=(totSizeX/maxSizeX)*100; // if scroll length is 2x screen length, sizepercx=50.
		float pixX=(totSizeX/100)*sizePercX;		
		
		float currPercX=((getAbsScrollX()/maxSizeX)*100);		
		float x1=(totSizeX/100)*currPercX+barSize;
		
		// The horizontal bar is barSize/4 thick and lies along the bottom edge of the button row.
		rectScrollBarLeftRight=new RectF(x1, getPosScrollRight().y+barSize-(barSize/4), x1+(pixX), getPosScrollRight().y+barSize);
		
	}
	
	/**
	 * If maxX or maxY is 0, then no scroll is needed.
	 * @param stepX
	 * @param stepY
	 * @param maxX
	 * @param maxY
	 * @param screenWidth
	 * @param screenHeight
	 * @param barSize
	 */
	public ScrollState(float stepX, float stepY, float maxX, float maxY, float screenWidth, float screenHeight, float barSize){
		this.stepX=stepX;
		this.stepY=stepY;
		this.maxSizeX=maxX;
		this.maxSizeY=maxY;
		this.screenWidth=screenWidth;
		this.screenHeight=screenHeight;
		this.barSize=barSize;

		// Runs last because the layout reads every field set above.
		layoutRects();
	}
	public float getScrollX() {
		return scrollX;
	}
	public float getAbsScrollX() {
		return Math.abs(scrollX);
	}
	public float getScrollY() {
		return scrollY;
	}
	public float getAbsScrollY() {
		return Math.abs(scrollY);
	}
	public PointF getPosScrollLeft() {
		return posScrollLeft;
	}
	public PointF getPosScrollRight() {
		return posScrollRight;
	}
	public PointF getPosScrollUp() {
		return posScrollUp;
	}
	public PointF getPosScrollDown() {
		return posScrollDown;
	}
	/**
	 * Scroll dx/dy pixels from the saved scroll position, kept within the scrollable range.
	 * 
	 * @param scrollX
	 * @param scrollY
	 * @return
	 */
	public boolean scrollBy(float scrollX, float scrollY){
		// Example with screen 800 and content 2000: the offset may range from -1200 to 0. A saved
		// -100 plus -1500 clamps to -1200, and a saved -100 plus 300 clamps to 0. The method
		// always returns true.
		this.scrollX=savedScrollX+scrollX;
		this.scrollY=savedScrollY+scrollY;
		
		if ((savedScrollX+scrollX)>=(screenWidth-maxSizeX)){
			this.scrollX=savedScrollX+scrollX;
		}
		else{
			this.scrollX=screenWidth-maxSizeX;
		}

		if ((savedScrollY+scrollY)>=(screenHeight-maxSizeY)){
			this.scrollY=savedScrollY+scrollY;
		}
		else{
			this.scrollY=screenHeight-maxSizeY;
		}

		if (this.scrollX>0){
			this.scrollX=0;
		}
		if (this.scrollY>0){
			this.scrollY=0;
		}
		return true;
	}
	public boolean stepRight(){
		// Raises the offset toward 0; it only grows, so no lower clamp is needed.
		this.scrollX+=stepX;
		if (scrollX>0){
			scrollX=0;
		}
		return true;
	}

	/**
	 * Clamps at the lower bound, then anything above 0 (content narrower than the screen) to 0.
	 */
	public boolean stepLeft(){
		if ((scrollX-stepX)>=(screenWidth-maxSizeX)){
			this.scrollX-=stepX;
		}
		else{
			this.scrollX=screenWidth-maxSizeX;
		}
		if (scrollX>0){
			scrollX=0;
		}
		
		return true;
	}

	public boolean stepDown(){
		this.scrollY+=stepY;
		if (scrollY>0){
			scrollY=0;
		}
		return true;
	}

	public boolean stepUp(){
		// Same clamping as stepLeft on the vertical axis: with screen 600 and content 1000, the
		// offset stops at -400.
		if ((scrollY-stepY)>=(screenHeight-maxSizeY)){
			this.scrollY-=stepY;
		}
		else{
			this.scrollY=screenHeight-maxSizeY;
		}
		if (scrollY>0){
			scrollY=0;
		}
		return true;
	}
	/**
	 * The first match wins, in the order left, right, up, down, and 0 means no button was hit. The
	 * button size serves as both its width and its height.
	 */
	public int hitScrollButton(int buttonSize, float touchX, float touchY){
		int code=0;
		if (PaintUtil.isTouchNearCenter(posScrollLeft, buttonSize, buttonSize,
				touchX, touchY)) {
			code=6;
		} else if (PaintUtil.isTouchNearCenter(posScrollRight,buttonSize,  buttonSize, touchX,
				touchY)) {
			code=7;
		} else if (PaintUtil.isTouchNearCenter(posScrollUp, buttonSize, buttonSize, touchX, touchY)) {
			code=8;
		} else if (PaintUtil.isTouchNearCenter(posScrollDown, buttonSize, buttonSize, touchX, touchY)) {
			code=9;
		}
		return code;
	}

	/**
	 * Steps the scroll position for the given scroll button code.
	 * @param code
	 */
	public boolean pressScrollButton(int code){
		boolean isMoved=false;
		// The left button (6) raises scrollX through stepRight and the right button (7) lowers it.
		// Up (8) raises scrollY and down (9) lowers it. Any other code moves nothing and returns
		// false.
		if (code == 6) {
			isMoved=stepRight();
		} else if (code == 7) {
			isMoved=stepLeft();
		} else if (code == 8) {
			isMoved=stepDown();
		} else if (code == 9) {
			isMoved=stepUp();
		}
		
		// Runs even when no step was taken, so the rectangles always match the current offsets.
		layoutRects();
		
		return isMoved;
	}
	/**
	 * Distances are measured from the drag start and added to the saved offset, so
	 * saveScrollPosition must be called when a drag begins. Always returns false.
	 */
	public boolean dragScroll(float startX, float startY, float currentX, float currentY) {
		this.touchX=currentX;
		this.touchY=currentY;

		float diffX=currentX-startX;
		float diffY=currentY-startY;

		scrollBy(diffX, diffY);
		layoutRects();

		return false;
	}
	public boolean hasHorizontalScroll(){
		return maxSizeX>0;
	}
	public boolean hasVerticalScroll(){
		return maxSizeY>0;
	}
	public void setScreenWidth(float screenWidth) {
		this.screenWidth = screenWidth;
	}
	public void setScreenHeight(float screenHeight) {
		this.screenHeight = screenHeight;
	}
	public RectF getScrollBarLeftRightRect() {
		return rectScrollBarLeftRight;
	}

	public RectF getScrollBarUpDownRect() {
		return rectScrollBarUpDown;
	}

	
	@Override
	public String toString() {
		return "ScrollPosition [scrollX=" + scrollX + ", scrollY=" + scrollY
				+ ", stepX=" + stepX + ", stepY=" + stepY + ", maxSizeX="
				+ maxSizeX + ", maxSizeY=" + maxSizeY + ", screenWidth="
				+ screenWidth + ", screenHeight=" + screenHeight
				+ ", posScrollLeft=" + posScrollLeft + ", posScrollRight="
				+ posScrollRight + ", posScrollUp=" + posScrollUp
				+ ", posScrollDown=" + posScrollDown + ", rectScrollLeftRight="
				+ rectScrollLeftRight.toString() + ", rectScrollUpDown="+ rectScrollUpDown.toString()+", rectScrollBarLeftRight="
				+ rectScrollBarLeftRight.toString() + ", rectScrollBarUpDown="
				+ rectScrollBarUpDown.toString() + "]";
	}
	public void saveScrollPosition() {
		this.savedScrollX=scrollX;
		this.savedScrollY=scrollY;
	}

}
