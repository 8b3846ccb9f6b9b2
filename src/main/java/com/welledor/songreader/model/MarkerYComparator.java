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
    // Orders markers by position: x, or y for an end repeat without a sign start (x -1); only end
    // repeats hold a y. Equal values compare as 0, so Collections.sort keeps their existing order.
    float p1 = o1.getX() == -1 ? o1.getY() : o1.getX();
    float p2 = o2.getX() == -1 ? o2.getY() : o2.getX();
    return (p2 > p1
      ? -1
        : (p2 == p1  ? 0 : 1));
  }
}
