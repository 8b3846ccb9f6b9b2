/*
 * Holds a list row's title and detail views for reuse.
 */
package com.welledor.songreader.ui;

import android.widget.TextView;

class DetailRowHolder extends RowHolderBase {
	 TextView titleView;
	 TextView detailView;

}
