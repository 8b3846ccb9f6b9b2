/*
 * Caches one page row's text views and its current list position.
 */
package com.welledor.songreader.ui;

import android.widget.TextView;

class SongPageViewHolder {
	TextView titleView;
	TextView line1View;
	TextView line2View;
	int position;
}
