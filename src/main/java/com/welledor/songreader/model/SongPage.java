package com.welledor.songreader.model;

import android.graphics.Point;

import com.welledor.songreader.util.PaintUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Simple Model object for a page of song data consisting of an image file
 * and a list of regions
 *
 */
public class SongPage {
	private File file;
	private List<PageRegion> regions;
	private int pageNumber;
	/**
	 * A width or height of 0 means the size is not known yet, and the getters read it from the
	 * image file.
	 */
	private int width; // calculated on demand
	private int height;

	public SongPage() {
		resetRegions();
	}
	public SongPage(File file) {
		this.file=file;
		resetRegions();
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public List<PageRegion> getRegions() {
		return regions;
	}
	public int getRegionCount() {
		return regions!=null?regions.size():0;
	}
	public void setRegions(List regions) {
		this.regions = regions;
	}
	
	public void layoutRegions(float handleSize){
	  if(getRegions().size()>0){
	    // Deselects every region and rebuilds its handles at the given size, so call this again
	    // whenever the handle size changes.
	    for (int i = getRegions().size()-1; i > -1; i--) {
          PageRegion ref = getRegions().get(i);
          ref.setSelected(false);
          ref.buildHandles(handleSize);                  
        }
	  }
	  
	}
	public void addRegion(float leftX, float bottomY, float rightX, float topY){
		regions.add(new PageRegion(leftX, bottomY, rightX, topY));
	}
	
	public void addRegion(PageRegion region){
    // Normalizing first ensures left <= right and top <= bottom; the four-float overload stores
    // the values as given.
    region.normalize();   
	  regions.add(region);
	}
	
	public void resetRegions(){
		this.regions=new ArrayList();
	}

	/**
	 * remove a region by 0 based array index
	 * @param regionIdx
	 */
	public void removeRegion(int regionIdx){
		if (regions!=null){
			// An index outside 0..size-1 is ignored without raising an error.
			if (regionIdx > -1 && regionIdx<regions.size()){
				regions.remove(regionIdx);
			}
		}
	}
	
   /**
   * test for the intersection of this page region and a point
   * @param targetX
   * @param targetY
   * @return true if the point intersects with a region on the page, 
   * false if not
   */
  public boolean intersects(float targetX, float targetY, float shiftX, float shiftY){        
    boolean intersect = false;
    List regions = this.getRegions();
    // Checks every region with no early exit and returns true if any one of them contains the
    // point.
    for (Iterator it = regions.iterator(); it.hasNext();) {
      PageRegion ref = (PageRegion) it.next();
      if(ref.containsPoint(targetX, targetY, shiftX, shiftY)){
        intersect = true;
      }    
    }
    return intersect;
  }
	
	public int getHeight() {
		// If the read fails or the image reports 0, height stays 0 and the file is read again on
		// every call.
		if (height==0){
			readSize();
		}		
		return height;
	}
	public int getWidth() {
		if (width==0){
			readSize();
		}		
		return width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	
	/**
	 * If PaintUtil returns null, width and height keep their previous values.
	 */
	private void readSize(){		
		if (getFile().getPath()!=null){			
			Point size = PaintUtil.getImageSize(getFile().getPath());
			if (size!=null){
				setWidth(size.x);
				setHeight(size.y);			
			}			
		}		
	}
	public void saveFile() throws IOException{
		PaintUtil.rotateImageFile(getFile());
		// The rotation may change the image dimensions, so they are read again.
		readSize(); // update size after saving
	}
	
	public void resizeImage(Point size){
		// update size and positions of regions to match new image
		if (regions.size()>0){
			if(this.getWidth()==0 || this.getHeight()==0){
			  this.readSize();
			}
			// These fields must still hold the size from before the resize, because the scale
			// ratio is based on them.
			int oldWidth=width;
			int oldHeight=height;
			if(oldWidth > 0 && oldHeight > 0){ // shouldn't be zero, but just in case
				// how big is the old image relative to the new one
				float resizeX=(float)oldWidth/(float)size.x;
				float resizeY=(float)oldHeight/(float)size.y;				
				// all regions need to be adjusted to fit the new resized image
				if (regions!=null && regions.size()>0){
					for (Iterator it = regions.iterator(); it.hasNext();) {
						PageRegion region = (PageRegion) it.next();
						region.rescale(resizeX, resizeY);
					}
				}
			}			

		}
		PaintUtil.resizeFileInPlace(getFile().getPath(), size.x, size.y);
		// Picks up the new size of the resized file, whether or not any regions exist.
		this.readSize();
	}
	public CharSequence[] getLabels(String prefix){
	  ArrayList labels = new ArrayList();
	  for (int i = 0; i < regions.size(); i++) {
      PageRegion  ref= regions.get(i);
      labels.add(ref.describe(prefix));        
    }	      
	  return (CharSequence[]) labels.toArray(new CharSequence[labels.size()]);
	}

	/**
	 * @return the pageNumber
	 */
	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * @param pageNumber the pageNumber to set
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	

}
