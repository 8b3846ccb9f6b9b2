/*
 * Confirm handler for clearing fragments. It resets the activity's page surface, loads the current
 * page onto it again, and then shows a short toast saying the clearing is done.
 */
package com.welledor.songreader;

import android.content.DialogInterface;
import android.widget.Toast;

class ClearFragmentsConfirmListener implements DialogInterface.OnClickListener {

	final EditSongActivity activity;
	
	ClearFragmentsConfirmListener(EditSongActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.pageSurface.reset();
		// The reload has to follow the reset, or the surface would be left empty instead of
		// showing the current page.
		activity.pageSurface.loadPage(activity.currentPage);
		Toast.makeText(activity, activity.getResources().getText(R.string.editsong_menu_clearfragments_done), Toast.LENGTH_SHORT).show();
		return;
	}
	
}
