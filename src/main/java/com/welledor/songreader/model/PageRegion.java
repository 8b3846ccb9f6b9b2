/*
 * Models a rectangular selection on a song page image: its four edges, square edit handles, a
 * cropped bitmap snippet and a list of markers (signs) inside it. hitTest reads the handle points
 * that buildHandles sets. It returns a code for what a touch hit and records activeMarker and the
 * drag start point, which dragHandle then uses to move an edge, a marker or the whole region. The
 * drawables map, keyed by the decimal string of a handle code, supplies the sign bitmaps whose
 * sizes set marker hit areas and placement limits. rescale, normalize and clampToBounds keep the
 * geometry in line with the image.
 */
package com.welledor.songreader.model;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.welledor.songreader.util.Logger;
import com.welledor.songreader.util.PaintUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * model to store a selected segment of song data taken 
 * from a song page
 * 
 *
 */
public class PageRegion {	
	/**
	 * Tag passed to Logger by adjustMarkers.
	 */
	private static String TAG = "SongPageFragmentDTO";
	private Bitmap snippet;
	private String label;
	//////////////// G E O M E T R Y: /////////////////////
	private float left; // canvas x offset
	private float right; // canvas x offset
	private float bottom; // canvas y offset		
	private float top; // canvas y offset
	
  /**
   * Holds the marker index (PageMarker.getIndex, not the list position) of the last marker hit by
   * hitTest, or -1 before any hit. A miss does not reset it.
   */
  private int activeMarker=-1;
	
	private boolean selected;
	private int sortKey;
	private int pageIndex;
	private int index;
  private List<PageMarker> markers;
  
  /**
   * Set by buildHandles as copies of the edge positions, so they do not follow later edge changes
   * until buildHandles runs again.
   */
  private PointF handleTop;
  private PointF handleBottom;
  private PointF handleLeft;
  private PointF handleRight;
  private PointF handleCorner;
  /**
   * Image point of the last touch that moves the whole region (code 10).
   */
  private float dragX, dragY;
	
	////////////////////////////////////////
	public PageRegion (){
	  
	}
  /**
   * The arguments come in the order left, bottom, right, top. No normalize is done here, so the
   * edges may be flipped.
   */
  public PageRegion (float left, float bottom, float right, float top){
  	this.left=left;
  	this.top=top;
  	this.right=right;
  	this.bottom=bottom;
  }
	public float getLeft() {
		return left;
	}
	public void setLeft(float left) {
		this.left = left;
	}
	public float getRight() {
		return right;
	}
	public void setRight(float right) {
		this.right = right;
	}
	public float getTop() {
		return top;
	}
	public void setTop(float top) {
		this.top = top;
	}
	public float getBottom() {
		return bottom;
	}
	public void setBottom(float bottom) {
		this.bottom = bottom;
	}
	
	////////////////////////////////////////////////////////////	
	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int i) {
		this.index = i;
	}
	/////////////////////////////	
	@Override
	public String toString() {
		return "SongPageFragmentDTO [startX=" + left + ", endX=" + right
				+ ", startY=" + top + ", endY=" + bottom + "]";
	}
	
	/**
	 * Uses a 1-based number and float sizes. For example, prefix "Part", index 0, width 100 and
	 * height 40 give "Part:1 size:[100.0:40.0]".
	 */
	public String describe(String prefix){
	  StringBuilder label=new StringBuilder(String.valueOf(prefix));
	  label.append(":").append(index+1);
	  label.append(" size:[").append(this.getWidth()).append(":").append(this.getHeight()).append("]");
	  return label.toString();
	}
	
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public void buildHandles(float side){
	  // build the handles
    float half=side/2;
    // Each handle point is moved up and left by half the side, so it is the top-left corner of a
    // square of that side around the anchor.
    handleTop=new PointF(this.left - half + PaintUtil.halfDifference(this.right, this.left), this.top - half);
    handleBottom= new PointF(this.left - half + PaintUtil.halfDifference(this.right, this.left), this.bottom - half);
    handleLeft= new PointF(this.left - half, this.top - half + PaintUtil.halfDifference(this.bottom, this.top));
    handleRight= new PointF(this.right - half , this.top - half + PaintUtil.halfDifference(this.bottom, this.top));    
    // corner is at top right, accounting for potential rectangle flip
    handleCorner= new PointF((this.right > this.left ? this.right : this.left)- half, (this.top > this.bottom ? this.bottom : this.top) - half);
	}
  public PointF getHandleTop() {
    return handleTop;
  }
  public PointF getHandleBottom() {
    return handleBottom;
  }
  public PointF getHandleLeft() {
    return handleLeft;
  }
  public PointF getHandleRight() {
    return handleRight;
  }
  public PointF getHandleCorner() {
    return handleCorner;
  }
  /**
   * Adding the absolute shift to the touch point is the same as subtracting it from the edges. The
   * inequalities are strict, so a touch exactly on an edge is outside. For example, left 100 with
   * shift -20 accepts x = 85, because the start becomes 80.
   */
  public boolean containsPoint(float curX,float curY,float panelShiftX,float panelShiftY){
  // offset given regions for the drawing panel's layout shift
    panelShiftX=Math.abs(panelShiftX);
    panelShiftY=Math.abs(panelShiftY);
    float regionStartX=this.left-panelShiftX;
    float regionEndX=this.right-panelShiftX;
    float regionStartY=this.top-panelShiftY;
    float regionEndY=this.bottom-panelShiftY;
    boolean pointInside =(curX>regionStartX
        && curY>regionStartY
        && curX < regionEndX
        && curY < regionEndY);
    return pointInside;
	  
  }
  
  /**
   * Codes 1-4 move a single edge. The marker codes move the marker chosen by activeMarker. Code 10
   * moves the whole region with its signs by the finger's movement since the last touch. Code 5
   * (corner) and any other value change nothing here.
   */
  public void dragHandle(int visualHandle, float curX,float curY, Map drawables){
    // Codes 1-4 write the touch coordinate straight into the edge without normalize. Dragging an
    // edge past its opposite edge therefore flips the region.
    if (visualHandle==1) {
      this.setTop(curY);
    } else if (visualHandle==2) {
      this.setBottom(curY);
    } else if (visualHandle==3) {
      this.setLeft(curX);
    } else if (visualHandle==4) {
      this.setRight(curX);      
    } else if  (visualHandle==11 || visualHandle==12 
    		|| visualHandle==13 || visualHandle==15
    		|| visualHandle==16 || visualHandle==17
    		|| visualHandle==19 || visualHandle==18
    		|| visualHandle==20 ){
      // Only x is passed. Code 13 stores it as the marker's second horizontal position.
      adjustMarkers(visualHandle, this.activeMarker, curX, drawables);
    } else if (visualHandle==10) {
      // The delta is measured from the last stored point. For example, dragX 200 and curX 215 give
      // dx 15, so left 100 becomes 115.
      float dx=curX-dragX, dy=curY-dragY;
      left+=dx; right+=dx; top+=dy; bottom+=dy;
      // An unplaced x (-1) and an unused y (0) stay as they are.
      for (PageMarker marker : getMarkers()) {
        if (marker.getX()>-1) marker.setX(marker.getX()+dx);
        // y is a horizontal position, so it moves by dx, not dy.
        if (marker.getY()>0) marker.setY(marker.getY()+dx);
      }
      // Storing the point makes the next call move only by the new distance.
      dragX=curX;
      dragY=curY;
    }
  }
  
  /**
   * Returns 0 on a miss. The order sets precedence: corner, then edges, then interior. An interior
   * hit also marks the region as selected and notes the point where a move (code 10) starts.
   */
  public int hitTest(int handleSize, float targetX,float targetY,float shiftX,float shiftY, Map drawables){    
    int result=0;
    
    // Passed as the offset to the bar hit test for types 1 and 2.
    int adjust=15;
    if(PaintUtil.isTouchNearCenterShifted(handleCorner, handleSize, targetX, targetY,shiftX,shiftY)){ 
      result=5; // corner
    }else if(PaintUtil.isTouchNearCenterShifted(handleTop,handleSize, targetX, targetY, shiftX, shiftY)){
      result=1;      
    }else if(PaintUtil.isTouchNearCenterShifted(handleBottom,handleSize, targetX, targetY, shiftX, shiftY)){
      result=2;            
    }else if(PaintUtil.isTouchNearCenterShifted(handleLeft,handleSize, targetX, targetY, shiftX, shiftY)){      
      result=3;      
    }else if(PaintUtil.isTouchNearCenterShifted(handleRight,handleSize, targetX, targetY, shiftX, shiftY)){
      result=4;      
    }else if(this.containsPoint(targetX, targetY, shiftX, shiftY)){
      this.setSelected(true);
      // Stores the touch in region coordinates, the same shifted form that containsPoint compares.
      dragX=targetX+Math.abs(shiftX);
      dragY=targetY+Math.abs(shiftY);
      
      // check for hits on the primary marker
	if(this.hasMarkers()){       
	List markers= this.getMarkers();

	  for (int i = 0; i < markers.size(); i++) {
		PageMarker marker = (PageMarker) markers.get(i);
		// point2 puts the marker's y on the x axis, because y is a second horizontal position.
		PointF point = new PointF(marker.getX(), this.getTop());
	    PointF point2 = new PointF(marker.getY(), this.getTop());
		
	      // An x of -1 marks a marker that is not placed, so its first position is never hit. Only
	      // repeat bars are hit here; the other signs are hit on their icons below.
	      if (marker.getX() > -1 && (marker.getType() == 1 || marker.getType() == 2)
	    		  && PaintUtil.isTouchNearCenterOffset(point, (int) this.getHeight(),adjust, targetX, targetY, shiftX, shiftY)) {
		        // adjust primary marker
	        	this.activeMarker=marker.getIndex();
	        	if (marker.getType() == 1) {
	        		result = 11;
	        	} else if (marker.getType() == 2) {			              
	        		result = 12;			              
	        	}
	      }
	      
		// Checked after the first position, so when both positions are near, 13 wins. There is no
		// x > -1 test here, so an unplaced primary marker can still be hit at its second position.
		if(PaintUtil.isTouchNearCenterOffset(point2,(int) this.getHeight(),adjust, targetX, targetY, shiftX, shiftY)){
          if(marker.getType()==2){
            this.activeMarker=marker.getIndex();
            result = 13;
	      }
		}		 
		// Sign types map to handle codes: 3→15, 4→16, 5→17, 6→19, 7→18, 8→20. Each check runs only
		// while nothing has been hit yet.
		if( result == 0 && marker.getType() == 3){
			result=checkMarkerHit(marker, point, drawables, 15, targetX, targetY, shiftX, shiftY);
		}
		if( result == 0 && marker.getType() == 4){
			result=checkMarkerHit(marker, point, drawables, 16, targetX, targetY, shiftX, shiftY);
		}
		if( result == 0 && marker.getType() == 5){
			result=checkMarkerHit(marker, point, drawables, 17, targetX, targetY, shiftX, shiftY);
		}
		if( result == 0 && marker.getType() == 6){
			result=checkMarkerHit(marker, point, drawables, 19, targetX, targetY, shiftX, shiftY);
		}
		if( result == 0 && marker.getType() == 7){
			result=checkMarkerHit(marker, point, drawables, 18, targetX, targetY, shiftX, shiftY);
		}
		if( result == 0 && marker.getType() == 8){
			result=checkMarkerHit(marker, point, drawables, 20, targetX, targetY, shiftX, shiftY);
		}

	    } // for markers
	 
	} // has markers
      
    } // check marker collision
    
    return result;
    
 }  
  /**
   * The map must hold a bitmap under the code's string, such as "15". The icon's width and height
   * around the marker point form the hit bounds, and the touch is shifted by the absolute shift.
   */
  private int checkMarkerHit(PageMarker marker, PointF point,Map drawables,int visualHandleRef, float targetX, float targetY, float shiftX, float shiftY){
	  Bitmap bitmap = (Bitmap) drawables.get(""+visualHandleRef);
	  int result=0;
      if (marker.getX() > -1 
    		  && PaintUtil.isPointInBounds(point, bitmap.getHeight(), bitmap.getWidth(), targetX+Math.abs(shiftX), targetY+Math.abs(shiftY))) {
              result = visualHandleRef;
              this.activeMarker=marker.getIndex();
      }	  
	  return result;	  
  }
  public Bitmap getSnippet() {
    return snippet;
  }
  public void cropSnippetToWidth(Bitmap map) {
    this.cropSnippet(map, (int) this.getWidth());
  }  
  public void cropSnippet(Bitmap map, int width) {
    // The height is capped at the bitmap height. The casts drop fractions of the float edges.
    int height = (int) this.getHeight() > map.getHeight() ? map.getHeight() : (int) this.getHeight();
    if ((this.left + width) <= map.getWidth()) {
      this.snippet = Bitmap.createBitmap(map, (int) this.left, (int) this.top, width > 0 ? width : 1, height);
    } else {
      // Trims the width to the space right of the left edge, with a minimum of 1. For example, map
      // width 800, left 700 and width 150 give 100. A requested width of 0 becomes 1.
      int trimmedWidth = (map.getWidth() - (int) this.left) < 1 ? 1 : map.getWidth() - (int) this.left;
      this.snippet = Bitmap.createBitmap(map, (int) this.left, (int) this.top, trimmedWidth, height);
    }
  }  
  /**
   * Crops first, then replaces the snippet with a copy scaled to the given height.
   */
  public void scaleSnippet(Bitmap src,int height) {
    this.cropSnippetToWidth(src);
    this.snippet=PaintUtil.scaleToHeight(this.getSnippet(), height);
  } 
  
  /**
   * Negative while left > right, until normalize runs.
   */
  public float getWidth(){
    return this.right-this.left;
   }
   
   public float getHeight(){
   return this.bottom-this.top;    
   }
   /**
    * Swaps the flipped edges but does not rebuild the handles.
    */
   public void normalize(){
    //correct region if right < left or bottom < top
    if (this.left > this.right) {
      float tmpX = this.left;
      this.left = this.right;
      this.right = tmpX;            
    }
    
    if (this.top > this.bottom) {   
      float tmpY = this.top;
      this.top = this.bottom;
      this.bottom = tmpY;            
    }      
   }
   /**
    * Indexes are 1-based. Since nothing here removes a single marker, each index stays unique
    * until clearMarkers.
    */
   private int nextMarkerIndex(){
     return this.getMarkers().size()+1;
   }
   private void resetMarkers(){
     this.markers=new ArrayList();
  }
   /**
    * Creates the list on first use, so callers never get null.
    */
   public List<PageMarker> getMarkers(){
	if(markers==null){
	  this.resetMarkers();
	}
     return markers;
   }
   public boolean hasMarkers(){
     return this.getMarkers().size()>0;
   }
   
   /**
    * true if the region has a primary marker
    */
   public boolean hasPrimaryMarker(){
     return (this.hasMarkers() && this.getPrimaryMarker()!=null);
   }
	
	/**
	 * retrieve the primary marker or null
	 */
	public PageMarker getPrimaryMarker(){
		PageMarker primary=null;
		if(this.hasMarkers()){
			List markers=getMarkers();
			for (int i = 0; i < markers.size(); i++) {
				PageMarker ref = (PageMarker) markers.get(i);
				if (ref.getType()==2) {
					primary=ref;
					break;
				}
			}			
		}	
		return primary;
	}
	
  /**
   * Every marker whose index matches is updated. The right limit is the right edge minus adjust,
   * which is the bitmap width, or 15 for codes 11 and 12 without a bitmap, or -1 otherwise.
   */
  private void adjustMarkers(int type,int index,float realX, Map drawables){
    List markers= getMarkers();
    for (int i = 0; i < markers.size(); i++) {
      PageMarker marker = (PageMarker) markers.get(i);
      if(marker.getIndex()==index){
        int adjust=-1;
    	Bitmap bm = (Bitmap) drawables.get(""+type);
        if(bm!=null){
        	adjust=bm.getWidth();
        } else if (type == 11 || type == 12){
        	adjust = 15;
        }
        
        // Example with left 100, right 500 and bitmap width 40: realX 480 is clamped to 460, and
        // realX 90 becomes 100. A realX exactly at 100 or at 460 falls to the last branch, so the
        // marker is left unchanged.
        if(realX>this.getLeft() 
            && realX<(this.getRight()-adjust)){
          Logger.logDebug(TAG, "touchX 1:"+realX+", getEndX:"+this.getRight()+", getWidth:"+this.getWidth());          
          // the X shift is allowable
        }else if(realX<this.getLeft()){
          Logger.logDebug(TAG, "touchX 2:"+realX+", getEndX:"+this.getRight()+", getWidth:"+this.getWidth());          
          realX=getLeft();
        }else if(realX>this.getRight()-adjust){
          Logger.logDebug(TAG, "touchX 3:"+realX+", getEndX:"+this.getRight()+", getWidth:"+this.getWidth());          
          realX=getRight()-adjust;
        }else{
          Logger.logDebug(TAG, "touchX NO ACTION:"+realX+", getEndX:"+this.getRight()+", getWidth:"+this.getWidth());          
          realX=-1;
        }
        // Code 13 writes the second position (y). Every other code writes x.
        if(realX>-1){
          if (type==13){
            marker.setY(realX);        
          }else{
            marker.setX(realX);        
          }
        }
        
      }
      
    }
    
  }  
  public int getActiveMarker(){
    return this.activeMarker;
  }
  public void addMarker(PageMarker marker){
    // Overwrites any index the caller set.
    marker.setIndex(this.nextMarkerIndex());
    getMarkers().add(marker);
  }
  public void addTypedMarker(int type,String text){
      
      // The new sign starts at the horizontal centre with y 0.
      float realX= this.getLeft()+(this.getWidth()/2);
      
      PageMarker newMarker = new PageMarker(this.nextMarkerIndex(),type,realX);
      
      if(text!=null){
        newMarker.setText(text);
    }
      getMarkers().add(newMarker);
      
  }
  public void addPrimaryMarker(int id){
          
    // For example, left 100 and width 400 give x 300 and y 400.
    float realX= this.getLeft()+(this.getWidth()/2);
    float realY=realX+(this.getWidth()/4);
    
    // The marker type is always 2 (primary).
    PageMarker newMarker = new PageMarker(this.nextMarkerIndex(),2,realX,realY);
    newMarker.setId(id);
    
    // When a primary marker already exists, the new one is still added but unplaced (x -1), and
    // getPrimaryMarker keeps returning the first.
    if (this.hasPrimaryMarker()){
      newMarker.setX(-1);
      getMarkers().add(newMarker);
    }else{
      getMarkers().add(newMarker);
    }
  }
  public int getSortKey() {
    return sortKey;
  }
  public void setSortKey(int sortKey) {
    this.sortKey = sortKey;
  }
  public void setLabel(String label) {
    this.label=label;
  }
  public String getLabel() {
    return label;
  }
  public void clearMarkers() {
    this.resetMarkers();
  }
  
  /**
   * Only the list order changes. Marker indexes stay the same, so activeMarker still names the
   * same marker.
   */
  public void sortMarkers(){
    if(this.markers!=null && this.markers.size()>1){
      // Sorts by ascending position (see MarkerYComparator).
      Collections.sort(this.markers, new MarkerYComparator(this));      
    }
  }
  
	/**
	 * Dividing by the old-to-new size ratio maps positions onto the new image. For example, ratio
	 * 2 turns left 300 into 150. Zero and negative edges are left unchanged.
	 */
	public void rescale(float reX, float reY){
		if (this.left>0){
			this.left=this.left/reX;
		}
		if (this.right>0){
			this.right=this.right/reX;
		}
		if (this.top>0){
			this.top=this.top/reY;
		}
		if (this.bottom>0){
			this.bottom=this.bottom/reY;
		}
		// resize markers
		if (this.markers!=null && this.markers.size()>0){
			for (Iterator it = this.markers.iterator(); it.hasNext();) {
				PageMarker ref = (PageMarker) it.next();
				ref.scale(reX, reY);
			}
		}
		
		
	}

	public void clampToBounds(float width,float height){
		// Normalizing first makes right ≥ left and bottom ≥ top before the clamps.
		this.normalize();

		/*
		  clamp the top, bottom, left and right sides to prevent
		  selecting regions outside of the image
		 */
		      if(this.getLeft()<0){
		    	  this.setLeft(0);
		      }
		      if(this.getTop()<0){
		    	  this.setTop(0);
		      }
		      if(this.getRight()<0){
		    	  this.setRight(0);
		      }
		      if(this.getBottom()<0){
		    	  this.setBottom(0);
		      }    
		      // A right edge beyond the width is set to width - 1, but one exactly equal to the
		      // width is kept. For example, with width 800, 820 becomes 799 and 800 stays. The
		      // handles are not rebuilt here.
		      if(this.getRight()>width){
		    	  this.setRight(width-1);
		      }

		      if(this.getBottom()>height){
		    	  this.setBottom(height-1);
		      }
	}
	
}
