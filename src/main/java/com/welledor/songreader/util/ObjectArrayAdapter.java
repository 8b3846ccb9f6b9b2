/*
 * Array adapter over a plain Object array that keeps its own reference to that array, so that
 * ArrayAdapterFilter can hand back the full set unfiltered.
 */
package com.welledor.songreader.util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

public class ObjectArrayAdapter extends ArrayAdapter {
    Object[] items;

    public ObjectArrayAdapter(Context context, int view_resourceId, Object[] objects) {
    	

        super(context, view_resourceId, objects);
        this.items = objects;
        
    }

    @Override
    public Filter getFilter() {
    	
    
    	return new ArrayAdapterFilter(this);
    	
    }
    
}
