/*
 * Supplies the filter for ObjectArrayAdapter, and it ignores the constraint text. Filtering always
 * returns the adapter's whole items array, and publishing marks the data as changed when that
 * array is non-empty, or as invalidated when it is empty or null.
 */
package com.welledor.songreader.util;

import android.widget.Filter;

class ArrayAdapterFilter extends Filter {

	final ObjectArrayAdapter adapter;

	ArrayAdapterFilter(ObjectArrayAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		
	
		FilterResults filterResults = new FilterResults();
		if (adapter.items != null) {
			filterResults.values = adapter.items;
			filterResults.count = adapter.items.length;
		}
		return filterResults;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		if (results != null && results.count > 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetInvalidated();
		}
	}
}
