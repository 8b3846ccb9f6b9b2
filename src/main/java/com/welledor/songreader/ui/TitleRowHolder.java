/*
 * Row holder with title and detail views, like DetailRowHolder.
 */
package com.welledor.songreader.ui;

import android.widget.TextView;

class TitleRowHolder extends RowHolderBase {
	
	TextView titleView;
	TextView detailView;
	
     
}
