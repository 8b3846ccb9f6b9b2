/*
 * OK handler of the delete-page dialog: only the positive button deletes the adapter's selected
 * page.
 */
package com.welledor.songreader.ui;

import android.content.DialogInterface;

class DeletePageOkListener implements DialogInterface.OnClickListener {
	final SongPagesAdapter adapter;
	DeletePageOkListener(SongPagesAdapter adapter) {
		this.adapter=adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which==DialogInterface.BUTTON_POSITIVE) {
			adapter.deletePage();
		}
	}
}
