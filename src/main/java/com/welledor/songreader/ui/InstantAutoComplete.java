/*
 * An AutoCompleteTextView that shows suggestions without any typing. Filtering is allowed for text
 * of any length, and gaining focus filters on the current text and opens the drop-down unless
 * suppressed.
 */
package com.welledor.songreader.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class InstantAutoComplete extends AutoCompleteTextView {
	/**
	 * Set by both suppress methods and cleared only by resumeFiltering. While set, focus opens no
	 * drop-down.
	 */
	private boolean filterSuppressed = false;

	public InstantAutoComplete(Context context) {
        super(context);
    }

    public InstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstantAutoComplete(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean enoughToFilter() {
        // Returning true lets empty text be filtered, so the whole list can show.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    	// The parent focus handling runs first; only then is the list opened.
    	if (focused && !filterSuppressed){
			performFiltering(getText(), 0);
			showDropDown();
	    }
    }
    @Override public int getThreshold() {
        return 0;
    }

	public void suppressFiltering() {
		this.filterSuppressed=true;

	}

	public void suppressFilteringOnce() {
		this.filterSuppressed=true;

	}


	public void resumeFiltering() {
		this.filterSuppressed=false;
	}
}
