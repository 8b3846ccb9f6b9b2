/*
 * Cancel handler of the delete-page dialog; onClick does nothing, so the page list stays
 * unchanged.
 */
package com.welledor.songreader.ui;

import android.content.DialogInterface;

class DeletePageCancelListener implements DialogInterface.OnClickListener {
	final SongPagesAdapter adapter;
	DeletePageCancelListener(SongPagesAdapter adapter) {
		this.adapter=adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
