package com.welledor.songreader.model;

import java.util.Comparator;

class MarkerYComparator implements Comparator{    
  final PageRegion region;
  MarkerYComparator(PageRegion region) {        
    this.region=region;    
  }
  @Override
  public int compare(Object o1, Object o2) {
    return this.compareMarkers((PageMarker)o1,(PageMarker)o2);
  }    
  public int compareMarkers(PageMarker o1, PageMarker o2) {
    // Orders markers by ascending y. Equal values compare as 0, so Collections.sort keeps their
    // existing order.
    return (o2.getY() > o1.getY()
      ? -1
        : (o2.getY() == o1.getY()  ? 0 : 1));
  }
}
