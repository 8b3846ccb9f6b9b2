/*
 * Handles the OK button of the file selector. An image selection is checked for a readable size,
 * and a clash with an existing shared copy beside the song shows an error dialog. The result is
 * returned only when every check passes; with nothing selected the click does nothing.
 */
package com.welledor.songreader;

import android.graphics.Point;
import android.view.View;
import android.widget.Toast;

import com.welledor.songreader.util.PaintUtil;
import com.welledor.songreader.util.SongRepository;
import com.welledor.songreader.util.ToastUtil;

import java.io.File;

class DirDialogOkListener implements View.OnClickListener {

	final DirDialogActivity activity;
	
	DirDialogOkListener(DirDialogActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		boolean doFinish = true;
		// if selecting an img, we check if it is valid (if no selection done user gets no feedback)
		if(activity.selectedFile != null) {
			// request type 11 selects an image
			if (activity.fileCheckMode == 11) {
				 Point r = PaintUtil.getImageSize(activity.selectedFile.getPath());
				 // A null size or a width or height of -1 means the file could not be read as an
				 // image, so the selector stays open.
				 if(r  == null || r.x == -1 || r.y ==-1){
					 ToastUtil.showWarningToast(activity,activity.getString(R.string.file_dialog_err_filecheck_img), Toast.LENGTH_LONG);
					 doFinish = false;
				}
			}
			if (activity.songPath != null) {
				// Runs even after a failed image check, so both warnings can appear for one click.
				File sharedFile = SongRepository.getShareFile(new File(activity.songPath), activity.selectedFile);
				if (sharedFile.exists()) {
					activity.createErrorDialog(sharedFile).show();
					doFinish = false;
				}
			}
			// doFinish starts true and is only ever cleared, so any single failed check keeps the
			// dialog open.
			if (doFinish) {
				activity.returnResult(activity.selectedFile.getPath());
			}
		}
	}
	
}
