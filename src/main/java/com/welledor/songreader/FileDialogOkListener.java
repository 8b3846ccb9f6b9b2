/*
 * Confirm button of the file dialog. It hands the selected file's path back as RESULT_PATH and
 * finishes the activity, but when fileCheckMode is 11 it does so only if the file can be read as
 * an image.
 */
package com.welledor.songreader;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.welledor.songreader.util.PaintUtil;
import com.welledor.songreader.util.ToastUtil;

class FileDialogOkListener implements OnClickListener {
    final DirDialogActivity activity;

    FileDialogOkListener(DirDialogActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        boolean okAllowed = true;
        // With no file selected, the click does nothing.
        if (activity.selectedFile != null) {
            // check valid file
            if (activity.fileCheckMode == 11) {
                // check if image file
                Point p = PaintUtil.getImageSize(activity.selectedFile.getPath());
                // A null size, or a width or height of -1, means the file could not be read as an
                // image, so a warning is shown and the dialog stays open.
                if (p == null || p.x == -1 || p.y == -1) {
                    String errorMessage = activity.getResources().getString(R.string.file_dialog_err_filecheck_img);
                    ToastUtil.showWarningToast(activity, errorMessage, Toast.LENGTH_LONG);
                    okAllowed = false;
                }
            }
            if (okAllowed) {
                // The path is put on the activity's own launching intent, which is then returned
                // as the result.
                activity.getIntent().putExtra("RESULT_PATH", activity.selectedFile.getPath());
                activity.setResult(Activity.RESULT_OK, activity.getIntent());
                activity.finish();
            }
        }
    }
}
