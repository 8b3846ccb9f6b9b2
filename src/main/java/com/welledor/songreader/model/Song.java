/*
 * Holds a song's ordered pages, folder, title, tempo and zoom, and builds the snippets to show in
 * play order. buildElements works in three passes. First it splits each page region at its
 * x-sorted markers into PlayElements. Then it walks those elements like a small program, following
 * repeats, segno, D.C. and D.S. al Coda jumps and coda signs by means of each element's done flag.
 * Finally it cuts a scaled snippet from the page image for each played element. Bookmarks met on
 * the way become LineInfo entries holding their offset, read through getMarker and getMarkerCount.
 */
package com.welledor.songreader.model;

import android.graphics.Bitmap;

import com.welledor.songreader.util.Logger;
import com.welledor.songreader.util.PaintUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Song  {
    private static String TAG = "SongDTO";
    private File folder;
    private String title;
	private float tempo;
	private float zoomPercent;

	/**
	 * The live page list: getLines returns it directly, and moveLineUp and moveLineDown reorder it
	 * in place.
	 */
	private List<SongPage> lines=new ArrayList<SongPage>();
    /**
     * Null until buildElements fills it with bookmark entries; getMarker and getMarkerCount treat
     * null as empty.
     */
    private List markers=null;

	public File getFolder() {
		return folder;
	}
	public void setFolder( File folder) {
		this.folder = folder;
	}
	public void moveToFolder(File newFolder) {
		String oldFolderString=this.getFolderPath();
		this.setFolder(newFolder);
		
		// Only the stored File paths change; no file on disk is moved. A page at oldFolder/p1.png
		// becomes newFolder/p1.png, while a page whose path does not start with the old folder
		// path keeps its path.
		if (this.getLineCount()>0){
			Iterator lines = this.getLines().iterator();
			while (lines.hasNext()) {
				SongPage songPage=(SongPage)lines.next();
				String oldFileLocation=songPage.getFile().toString();
				String justName=songPage.getFile().getName();
				if (oldFileLocation.startsWith(oldFolderString) && justName.length()>0){
					File newLocation=new File(newFolder.toString() + File.separator + justName);
					songPage.setFile(newLocation);
				}
			}
		}
		
	}
	public String getFolderPath() {
		String path=null;
		if (folder!=null){
			path=folder.toString();
		}
		return path;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<SongPage> getLines() {
		return lines;
	}
	public int getLineCount() {
		return lines!=null?lines.size():0;
	}
	public float getTempo() {
		return tempo;
	}
	public void setTempo(float tempo) {
		this.tempo = tempo;
	}
	public SongPage getLine(int index){
		return lines!=null?lines.get(index):null;
	}
	public Bitmap getLineImage(int index){
		// Decodes the page file again on every call; no bitmap is cached here.
		return PaintUtil.decodeBitmapFile(getLine(index).getFile());
	}
	
	public int getElementCount(){
		 int count=0; 
		 for (int i=0;i<getLines().size();i++){
			 List regions=getLines().get(i).getRegions();
			 count+=regions.size();
		 }
		return count;
	}

	public SongPage addLine(File pageFile){
		SongPage p=new SongPage(pageFile);
		lines.add(p);
		return p;
	}
	public int moveLineUp(int anchorIndex) {
		// Swaps the page with its predecessor and returns the new index; index 0 comes back
		// unchanged.
		if (lines!=null && anchorIndex>0) {
			SongPage buff=getLine(anchorIndex-1);
			lines.set(anchorIndex-1, this.getLine(anchorIndex));
			lines.set(anchorIndex, buff);
			anchorIndex--;
		}
		return anchorIndex;
	}
	public int moveLineDown(int anchorIndex) {
		if (lines!=null && anchorIndex<lines.size()){
			// The last page cannot move down, so its index comes back unchanged.
			if (anchorIndex+1<lines.size()){
				SongPage buff=getLine(anchorIndex+1);
				lines.set(anchorIndex+1, this.getLine(anchorIndex));
				lines.set(anchorIndex, buff);
				anchorIndex++;
			}
		}
		return anchorIndex;
	}
	public void setZoomPercent(float zoomPercent){
		this.zoomPercent=zoomPercent;
	}
	public float getZoomPercent(){
		return this.zoomPercent;
	} 

	public boolean isFolderEmpty() {
		// File.list returns null when the folder is not a readable directory, and that case counts
		// as empty here.
		return folder.list()==null || folder.list().length<=0;
	}
	/**
     * Count the number of times the given snippet will repeat, walking backwards from the end of the song.
     *
     * @param snippet
     * @return
     */
    public int getRepeatCountBefore(PageRegion snippet) {
        // Walking backwards, each end repeat (type 2) in or before the snippet's region adds 1.
        // The nearest start repeat (type 1) ends the count. A snippet not in the song gives 1.
        int count = -1;
        // for all lines
        for (int l = getLines().size() - 1; l >= 0; l--) {
            SongPage line = getLines().get(l);
            // for all regions
            List regions = line.getRegions();
            for (int r = regions.size() - 1; r >= 0; r--) {
                PageRegion frag = (PageRegion) regions.get(r);
                if (snippet == frag) {
                    // Regions are compared by identity. Example: walking back, the snippet's own
                    // region holds one end repeat and an earlier region holds a start repeat, so
                    // count goes from 1 to 2 and then 2 is returned.
                    count = 1;
                }
                if (count > 0) {
                    // for all markers
                    List markers = frag.getMarkers();
                    for (int m = markers.size() - 1; m >= 0; m--) {
                        PageMarker marker = (PageMarker) markers.get(m);
                        if (marker.getType() == 2) {
                            count++;
                        } else {
                            if (marker.getType() == 1) {
                                return count;
                            }
                        }
                    }
                }
            }
        } // for all lines

        if (count == -1) {
            count = 1;
        }
        return count;
    }
   public List buildElements(int imageThumbWidth){
        // Counts the elements created so far; each new PlayElement receives this count as its
        // position.
        int offset = 0;
	    int noPages=getLines().size();
	    List elements=new ArrayList();
		sortMarkersByX();
	   	   
	    for (int pageIndex = 0; pageIndex < noPages; pageIndex++) {
	    	SongPage songPage=getLine(pageIndex);
	    	// Page numbers are set to list indexes so that element line ids can be matched back to
	    	// pages in the last pass.
	    	songPage.setPageNumber(pageIndex);
	    	for (int fragmentIndex = 0; fragmentIndex < songPage.getRegions().size(); fragmentIndex++) {
	    		PageRegion fragmentToUse=songPage.getRegions().get(fragmentIndex);
	    		
	    		fragmentToUse.sortMarkers();
	    		
	   			Logger.logDebug(TAG,"fragmentToUse:"+fragmentToUse.toString());
	   				
	   			fragmentToUse.setPageIndex(pageIndex);
	   			fragmentToUse.setIndex(fragmentIndex);
	   				
	   			// sort and determine markers
	   			boolean hasMarker=fragmentToUse.hasMarkers();
	   			
	   			if (hasMarker){
		        	List markers=fragmentToUse.getMarkers();
		   
			        // lastMarkerX is where the next plain segment starts; lastMarkerXEnd is where
			        // an end repeat with x -1 starts.
			        float lastMarkerX =fragmentToUse.getLeft();
			        float lastMarkerXEnd =fragmentToUse.getLeft();
			        
			        for (int markerIndex = 0; markerIndex < markers.size(); markerIndex++) {
			        	PageMarker marker= (PageMarker)markers.get(markerIndex);
			 			// an end repeat closes the part played before it.
			         	if(marker.getType() == 2){
			         		// For an end repeat, the marker's y serves as the x where the repeat
			         		// element ends. With x -1, only the end repeat element is made.
			         		// Otherwise, given lastMarkerX 100, x 300 and y 340, a plain segment
			         		// from 100 to 300 is made, then an end repeat element from 300 to 340,
			         		// and the next part starts at 340.
			         		if (marker.getX()==-1){
				            PlayElement pe2 = this.createPlayElement(songPage, fragmentToUse, offset, 2);
				            pe2.setPosFromX(lastMarkerXEnd);
			      			pe2.setPosToX(marker.getY());	            			            
			      			elements.add(pe2);
				            offset++;

			                // reset position
			                lastMarkerX=marker.getY();
			                lastMarkerXEnd=marker.getY();
				 		}
				 		else{
		 					// draw end repeat region
				            PlayElement pe = this.createPlayElement(songPage, fragmentToUse, offset, 99);
							// The part runs from the previous marker to where the end repeat sign
							// begins.
							pe.setPosFromX(lastMarkerX);
				 			pe.setPosToX(marker.getX());	            			
				 			elements.add(pe);
				 			offset++;

			                PlayElement pe2 = this.createPlayElement(songPage, fragmentToUse, offset, 2);
			                pe2.setPosFromX(marker.getX());
			      			pe2.setPosToX(marker.getY());	            			            
			      			elements.add(pe2);
			      			offset++;
				 			lastMarkerX=marker.getY();
				            lastMarkerXEnd=marker.getY();
				 		}
	                } else {
		 				// Any other marker becomes a zero-width element at its x that carries its
		 				// text. It is preceded by a plain segment for any gap since the last
		 				// marker. Zero width keeps it from getting a snippet in the last pass.
		 				if (lastMarkerX != marker.getX()) {
			                 // only fill in gap if we have something to fill in!
		                     PlayElement pe2 = this.createPlayElement(songPage, fragmentToUse, offset, 99);
			                 pe2.setPosFromX(lastMarkerX);
		      				 pe2.setPosToX(marker.getX());
		      				 offset++;
		      				 elements.add(pe2);
		      			}
		 				lastMarkerX=marker.getX();
			            
		 				PlayElement pe2 = this.createPlayElement(songPage, fragmentToUse, offset, marker.getType());
		        			pe2.setPosFromX(lastMarkerX);
		            		pe2.setPosToX(lastMarkerX);	            				            			
		        			if (marker.getText()!=null){
		        				pe2.setText(marker.getText());
		        			}
		      			elements.add(pe2);
		      			
		      			offset++;
		      			
	      			}
			     }
			    		
			     if (lastMarkerX<fragmentToUse.getRight()){
		        	PlayElement pe = this.createPlayElement(songPage, fragmentToUse, offset, 99);
		        	pe.setPosFromX(lastMarkerX);
		 			pe.setPosToX(fragmentToUse.getRight());
		 			offset++;
		 			elements.add(pe);	            			
			    }
		            
	        	}
	        	else{
	        		// no markers on this region, so the complete region is played.
			        PlayElement pe = this.createPlayElement(songPage, fragmentToUse, offset, 99);
					pe.setPosFromX(fragmentToUse.getLeft());
		 			pe.setPosToX(fragmentToUse.getRight());
	                offset++;
		
		 			elements.add(pe);
	        	}
	        
	    	}
	
	    }
	
	    // What order do we play the PlayElements? Detect all the repeats!
	    List playOrder=new ArrayList();
	    int loc=0;
      	int nrOfEndRepeatsAhead=0;
      	
	    // loc points one past the element being handled, so a jump that sets loc to an index makes
	    // the next turn handle the element at that index. The walk ends when loc is -1 or past the
	    // end.
	    while (loc>-1 && loc<elements.size()) {
	        PlayElement pe=null; 
	    	loc++;
	     	pe=(PlayElement) elements.get(loc-1);
	     	
	     	// if normal type, draw and go forward. 
            if (pe.getType() == 99) {
        		playOrder.add(pe);
        		Logger.logDebug(TAG, "NA[" + loc + "]," + pe.toString());
            } else if (pe.getType() == 1) {
                Logger.logDebug(TAG, "Start[" + loc + "],");
                // Recounted on every visit to a start, including after a jump back; it counts end
                // repeats up to the next start.
                nrOfEndRepeatsAhead=countEndsAhead(elements,loc);
                
	         } else if (pe.getType() == 3) {
	            Logger.logDebug(TAG, "Bookmark[" + loc + "],");
           		playOrder.add(pe);
        	} else if (pe.getType() == 4) {
	            Logger.logDebug(TAG, "Segno[" + loc + "],");
	         } else if (pe.getType() == 2) {
            	// Example [start, A, end, B]: A and end are played, and the end jumps back and is
            	// flagged done. A and end then play again, and the walk goes on to B.
            	if (nrOfEndRepeatsAhead==1){
            		// only one end repeat ahead: play the section again from the repeat start.
            		playOrder.add(pe);
            		
                   if (!pe.isDone()){
            			// jump back to the repeat start.
        				loc=this.findNearestOfType(elements, loc,1,-1);
                        Logger.logDebug(TAG, "End[" + loc + "] 1,");
                   }
                   else{
                	   Logger.logDebug(TAG, "End[" + loc + "] 2,");
                   } 
                   pe.setDone(true);
           		}
           		else{
           			// Several endings: when first reached, each end plays once, is flagged done
           			// and jumps back to the start if another end follows before the next start; an
           			// end already done is skipped. Example: [start, A, E1, V, E2, B] plays A, E1,
           			// A, V, E2, B.
           			if (!pe.isDone()){
	                    // Set End repeat marker status to done, ready for jump to next repeat marker.
           				playOrder.add(pe);
           				pe.setDone(true);
           				pe.setVariation(1);
                        Logger.logDebug(TAG, "End variation [" + loc + "],");
	           			// do we have ends ahead? if yes, look for start
	                    if (hasEndAhead(elements, loc)){
	               			loc=this.findNearestOfType(elements, loc,1,-1);
	               		} 
           			} 
           			
           		}
           	} else if (pe.getType() == 6 && !pe.isDone()) {
                Logger.logDebug(TAG, "dsAlCoda[" + loc + "],");
        		pe.setDone(true);
        		// After the jump, the segno is handled next. A D.S. al Coda that is already done
        		// falls through every branch and is skipped on later visits.
        		int dsAlCodaLoc=loc;
        		// Find marker segno
        		loc=this.findNearestOfType(elements,dsAlCodaLoc,4,-1);
        		// Forget marks of endrepeat markers made, so we can re-examine. Without a segno loc
        		// is -1 and the loop ends.
        		if (loc>-1){
        			clearEndFlags(elements,loc,dsAlCodaLoc);
        		}

        	} else if (pe.getType() == 5) {
        		// after a D.C. or D.S. al Coda has been done, jump to the Coda.
        		if (this.containsFlaggedType(elements,7)||this.containsFlaggedType(elements,6)){
        			// Jumps only once a D.S. or D.C. al Coda has been taken; otherwise the coda
        			// sign is passed over. The target is found by searching forward for a type 8
        			// element.
        			loc=this.findNearestOfType(elements,loc,8,1);
                    Logger.logDebug(TAG, "coda[" + loc + "],");
        			if (loc==-1){
        				// not found ahead, look backwards.
        				loc=this.findNearestOfType(elements,loc,8,-1);
        			}
        		}
        	} else if (pe.getType() == 7 && !pe.isDone()) {
                Logger.logDebug(TAG, "dcAlCoda[" + loc + "],");
        		// Unlike the D.S. branch, this does not clear done flags, so repeats already taken
        		// do not jump again.
        		pe.setDone(true);
        		// start again from the beginning
        		loc=0;

        	}
	    }			
	       
	    // build the regions to draw in play order.
	    List drawElements=new ArrayList();
	    
	    PlayElement pe=null;
	    
	    // The last pass turns each played element into a draw region. It finds the page whose
	    // number equals the element's line id and decodes that page's image again for every
	    // element.
	    for (int i=0;i<playOrder.size();i++){
	    	pe=(PlayElement) playOrder.get(i);
	 		SongPage p=null;
			// get corresponding image
	        Bitmap img=null;    
	        int k;
			for (k=0;k<noPages;k++){
				p = getLine(k);
				if (((PlayElement) playOrder.get(i)).getLineId() == p.getPageNumber()) {
					img=getLineImage(k);
				    break;
				}
			}
	        	    		       
			for (int r=0;r<p.getRegions().size();r++){
	        	// Page numbers equal list indexes, so comparing the line id with k selects the
	        	// matched page. Zero-width marker elements get no snippet.
	        	if (pe.getLineId() == k && pe.getElementIndex() == r && pe.getPosFromX()!=pe.getPosToX()) {
	         
	        		PageRegion newFrag = new PageRegion(pe.getPosFromX(),pe.getPosToY(),pe.getPosToX(),pe.getPosFromY());
	        		newFrag.setPageIndex(pe.getLineId());
	        		newFrag.setIndex(pe.getElementIndex());
            
				try {
					// If scaling to imageThumbWidth throws IllegalArgumentException, the region is
					// cut down against the image with cropSnippetToWidth and still added.
					newFrag.scaleSnippet(img,imageThumbWidth);
					drawElements.add(newFrag);
				} catch (IllegalArgumentException e) {
					Logger.logInfo(TAG, "IllegalArgumentException:" + e.toString() + ", pe:" + pe);
					// if too long, have to make the size ok.
	                newFrag.cropSnippetToWidth(img);
	        		
					drawElements.add(newFrag);
				}
				break;
	        	}
			}		        	
	        
	        // Bookmarks become label-only regions with sort key 3, placed in the list after the
	        // snippets played before them.
	        if (pe.getType()==3){
	        	PageRegion newBookmark = new PageRegion(pe.getPosFromX(),pe.getPosToY(),pe.getPosToX(),pe.getPosFromY());
	        	newBookmark.setPageIndex(pe.getLineId());
	        	newBookmark.setIndex(pe.getElementIndex());
	        	newBookmark.setSortKey(3);
	        	if (pe.getText()!=null){
	        		newBookmark.setLabel(pe.getText());
	        	}
	        	drawElements.add(newBookmark);
	        }
	        
	    }

	    // 
	    // calculate all bookmark positions.
	    // 
	    markers=new ArrayList();
	    float currentMarkerPosition=0;

	    for (int i=0;i<drawElements.size();i++){
	    	PageRegion f=(PageRegion) drawElements.get(i);
	    	if (f.getSortKey()==3){
	    		LineInfo mkr=new LineInfo(currentMarkerPosition,markers.size(),f.getLabel());
	    		
	    		this.addMarker(mkr);
	    	}
	    	else{
	    		// Each snippet moves the position back by its width, so a bookmark after snippets
	    		// 300 and 200 wide is stored at -500.
	    		currentMarkerPosition-=f.getSnippet().getWidth();
	    	}
	    }
	    
	    // now remove all bookmarks from list. position is saved anyway 
	    // so no need to draw them on screen.
	    for (int i=drawElements.size()-1;i>-1;i--){
	    	PageRegion f=(PageRegion) drawElements.get(i);
	    	if (f.getSortKey()==3){
	    		drawElements.remove(i);
	    	}
	    }
       	return drawElements;
	}

	/**
	 * A label already present keeps its first entry; later bookmarks with the same label are
	 * dropped.
	 */
	private void addMarker(LineInfo mkr) {
		boolean exists=false;
		for (Object mk:markers) {
			if (((LineInfo)mk).getLabel().equals(mkr.getLabel())) {
				exists=true;
			}
		}
    	if (!exists) {
    		markers.add(mkr);
    	}				
	}

	public LineInfo getMarker(int markerIndex) {
		int mSize=markers!=null?markers.size():0;
		// Returns null past the end or before any build; a negative index goes on to List.get.
		return markerIndex < mSize ? (LineInfo)markers.get(markerIndex) : null;
	}
	/**
	 * Sort the markers for each region by x position so we can easily process them.
	 */
	private void sortMarkersByX() {
		int lineCount=this.getLineCount();
		
		for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
			SongPage line = getLine(lineIndex);
			for (int l=0;l<line.getRegions().size();l++){
				PageRegion reg=line.getRegions().get(l);
				// The scan of a page stops at its first region without markers, leaving later
				// regions on that page to the sortMarkers call in buildElements.
				if (reg.hasMarkers()){
					Collections.sort(reg.getMarkers(),new ElementComparator(this));
				}
				else{
					break;
				}
			}
		}
		
	}

	/**
	 * Counts end repeats from start up to the next start repeat; it is called with loc, the index
	 * just after the start element.
	 */
	private int countEndsAhead(List elements, int start) {
		int countEndAhead=0;
		PlayElement pe;
		 for (int j=start;j<elements.size();j++){
			pe=(PlayElement) elements.get(j);
			if (pe.getType() == 2){
				countEndAhead++;
				continue;
			}
			else if (pe.getType() == 1){
				break;
			}
		}
		return countEndAhead;
	}

	private boolean containsFlaggedType(List fromArray, int marker) {
		boolean hasMarker=false;
		for (int pos=0;pos<fromArray.size();pos++){
			PlayElement pe=(PlayElement)fromArray.get(pos);
			 if (pe.getType()==marker && pe.isDone()){
				 hasMarker=true;
				 break;
			 }
		}
		return hasMarker;
	}
	
	/**
	 * Check if there is an endRepeat marker in current sign array, after I position
	 *  and not start marker. 
	 *  
	 * @param fromArray
	 * @param i
	 * @return
	 */
	 private boolean hasEndAhead(List fromArray, int i){
		 // Scans from i, which at the call site is the element after the current end repeat.
		 for (int pos=i;pos<fromArray.size();pos++){
			PlayElement pe=(PlayElement)fromArray.get(pos);
			 if (pe.getType() == 2){
				 return true;
			 }
			 else if (pe.getType() == 1){
				 return false;
			 }
		}
		return false;
	 }
	 private void clearEndFlags(List fromArray, int i, int endRepeatFrom){
		 // Both bounds are inclusive; done flags of end repeats in the range are cleared so that
		 // they can jump again.
		 for (int pos=i;pos<=endRepeatFrom;pos++){
			PlayElement pe=(PlayElement)fromArray.get(pos);
			 if (pe.getType() == 2){
				 pe.setDone(false);
			 }
		}
	 }
	 private int findNearestOfType(List fromArray, int i, int type, int direction){
		 // The search begins at i plus direction, never at i itself. It returns the first matching
		 // index, or -1 once it leaves the list.
		 int pos=i;
		 boolean foundMarker=true;
		 Logger.logDebug(TAG, "looking from position:"+i+", direction:"+direction+", type:"+type);
		 
		 // step until a marker of the type is found or the position runs out of range.
		 while (foundMarker){
			 pos+=direction;
			
			 if (pos>=0 && pos<fromArray.size()){
				 if (((PlayElement)fromArray.get(pos)).getType() != type){
					 continue;
				 }
				 else{
					 break;
				 }
			 }
			 else if (pos<0 || pos>fromArray.size()){
				 foundMarker=false;				 
			 }
		 }
		 return foundMarker ? pos : -1;
	 }

	private PlayElement createPlayElement(SongPage songPage, PageRegion fragmentToUse, int drawOffset, int type) {
		// The line id is the page number and the element index is the region index; y comes from
		// the region, and the caller sets x.
		PlayElement pe=new PlayElement(songPage.getPageNumber(), fragmentToUse.getIndex(), drawOffset, type);
  			pe.setPosFromY(fragmentToUse.getTop());
  			pe.setPosToY(fragmentToUse.getBottom());
		return pe;
	}
	public int getMarkerCount() {
		return markers!=null?markers.size():0;
	}
}
