/*
 * Shows a toast with a custom warning layout: it inflates toast_warning, puts the message in its
 * text view and shows it for the given duration.
 */
package com.welledor.songreader.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welledor.songreader.R;

public class ToastUtil {

	public static void showWarningToast(Activity activity, String msg, int duration) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// The root lookup returns null when the activity has no view with that id. inflate then
		// returns the inflated layout unattached and without root layout params.
		View layout = inflater.inflate(R.layout.toast_warning, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
		TextView warningTextview = (TextView) layout.findViewById(R.id.text);
		warningTextview.setText(msg);
		Toast toast = new Toast(activity.getApplicationContext());
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}
}
