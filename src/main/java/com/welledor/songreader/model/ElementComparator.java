/*
 * Orders PageMarker objects by ascending x so that a marker list sorts left to right; both
 * arguments are cast to PageMarker, and equal x values compare as 0.
 */
package com.welledor.songreader.model;

import java.util.Comparator;

class ElementComparator implements Comparator{
	final Song song;

	ElementComparator(Song song){
		this.song=song;
	}
	@Override
    public int compare(Object o1, Object o2){
		PageMarker eval1=(PageMarker)o1;
		PageMarker eval2=(PageMarker)o2;			
		return compareByPosition(eval1,eval2);
    }
	public int compareByPosition(PageMarker e1, PageMarker e2) {
		int compare=0;
		if ((e1.getX()-e2.getX())>0){
			compare=1;
		}
		else if ((e1.getX()-e2.getX())<0){
			compare=-1;
		}
	
		return compare;
	}

}
