/*
 * Scans a window of a bitmap row by row, summing PaintUtil.getQuantizedGray values across each
 * row, and groups runs of rows whose sum exceeds 10 into bands. Bands shorter than 80 percent of
 * the average band height are dropped. Each remaining band gets left and right edges from the
 * first and last pixels over the threshold on its middle row. findSpaces appends to a list created
 * once in the constructor, so results accumulate across calls.
 */
package com.welledor.songreader.scanner;

import android.graphics.Bitmap;

import com.welledor.songreader.util.Logger;
import com.welledor.songreader.util.PaintUtil;

import java.util.ArrayList;
import java.util.List;

public class SpaceFinder {
	private String logTag="SpaceLocator";
	
	private Bitmap image;
	private int height;
	private int width;
	private List spaces;
		
	public SpaceFinder(Bitmap thumbnail) {
		this.image=thumbnail;
		
		this.height=thumbnail.getHeight();  
	    this.width=thumbnail.getWidth();   
	    spaces=new ArrayList();
	}

	public void findSpaces(int minWidth, int y1, int y2, int x1, int x2) {
		Logger.logDebug(logTag, "calculateSpaces:Start");

		List lineInfos=new ArrayList();
		// Scan the rows of the sheet and sum up the gray values of each row.
		
		long lineTotalColor=0;
		long maxColor=0;
		int threshHold=256;
		for (int j = y1; j < y2; j++) {

			lineTotalColor = 0;
			for (int i = x1; i < x2; i++) {
				lineTotalColor += Math.abs(PaintUtil.getQuantizedGray(image, i, j,threshHold));

			}
			// One entry per row; the entry at j minus y1 holds row j, read back through getTop.
			lineInfos.add(new DetectedRegion(lineTotalColor,j));
			
			if (lineTotalColor>maxColor){
				maxColor=lineTotalColor;
			}
			
			Logger.logDebug(logTag, "add total:" + j + ", lineTotalColor:"
					+ lineTotalColor);
		}

		Logger.logDebug(logTag, "calculateSpaces:find spaces");

		Logger.logDebug(logTag, "calculateSpaces:find spaces");
		
		int blackThreshHold=10; 
		final int BLANK=-1;
		// The loop stops before the last entry, so the final scanned row is never tested.
		int maxColorCheckIndex=lineInfos.size()-1;
		
		int spaceFrom=BLANK;
		int spaceTo=BLANK;
		for (int j = 0; j < maxColorCheckIndex; j++) {
			DetectedRegion reg=(DetectedRegion) lineInfos.get(j);
				// Example with rows 5 and 9 over the threshold and the rest under it: row 5 opens
				// a band, and rows 6 to 8 leave it open because no end row is set yet. Row 9 sets
				// the end, and row 10 closes the band from 5 to 9.
				if (reg.getTotal() > blackThreshHold) {
					if (spaceFrom==BLANK){
						spaceFrom=reg.getTop();
						continue;
					}
					spaceTo=reg.getTop();
				} else {
					if (spaceFrom>BLANK && spaceTo>BLANK){
						Logger.logDebug(logTag, "add space:"+spaces.size()+", from:"+spaceFrom+", spaceTo:"+spaceTo+", height:"+(spaceTo-spaceFrom));
						DetectedRegion spc=new DetectedRegion(0,
								spaceFrom, 0, spaceTo);
						spaces.add(spc);
						spaceFrom=BLANK;
						spaceTo=BLANK;						
					}
				}
		}

		// a space that is still open at the end runs to the last checked row.
		if (spaceFrom>BLANK){
			DetectedRegion spc=new DetectedRegion(0,
					spaceFrom, 0, y1+maxColorCheckIndex);
			spaces.add(spc);
		}
		
		// if nothing was found, the list may be empty.
		int totalHeight=0;
		for (Object space:spaces) {
			DetectedRegion spc=(DetectedRegion) space;
			totalHeight+=spc.getHeight();
		}
		if (spaces.size()>0) {
			
			// Integer division happens before the float conversion: heights 10 and 11 average 10,
			// so the cut-off is 8.
			float avgSpaceHeight=totalHeight/spaces.size();
			
			Logger.logDebug(logTag, "avgSpaceHeight:"+avgSpaceHeight);
			
			float percAvgHeight=20;
			float minAvgSpaceHeight=avgSpaceHeight-((avgSpaceHeight/100)*percAvgHeight);
			
			Logger.logDebug(logTag, "avgSpaceHeight minus perc.:"+percAvgHeight+", result:"+minAvgSpaceHeight);
			
			// remove lines that are smaller than 80% of avg.height
			for (int i = spaces.size()-1; i > -1; i--) {
				DetectedRegion spc = (DetectedRegion)spaces.get(i);
				// Take average, remove 20%;
				if (spc.getHeight()<minAvgSpaceHeight){
					Logger.logDebug(logTag, "removing :" + i + ", height:" + spc.getHeight()+", top:"+spc.getTop()+", bottom:"+spc.getBottom());
					spaces.remove(i);
				}
			}	

			for (int i = 0; i < spaces.size(); i++) {
				DetectedRegion reg = (DetectedRegion)spaces.get(i);
				// Determine left side of the area.
				int halfway=reg.getTop()+((reg.getBottom()-reg.getTop())/2);
				int leftSide=0;
				for (int x = 0; x < x2; x++) {
					if (Math.abs(PaintUtil.getQuantizedGray(image, x, halfway, threshHold))>blackThreshHold){
						leftSide=x;
						break;
					}
				}

			    // Determine right side of the area
				int rightSide=0; 
				for (int x = x2-1; x > 0; x--) {
					if (Math.abs(PaintUtil.getQuantizedGray(image, x, halfway, threshHold))>blackThreshHold){
						rightSide=x;
						break;
					}
				}				
			    
				reg.setLeft(leftSide);
				reg.setRight(rightSide);
			}
		}
	}

	/**
	 * Returns the live list, which holds bands from every findSpaces call.
	 */
	public List getSpaces() {
		return spaces;
	}
}
