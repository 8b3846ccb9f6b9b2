/*
 * Shows a static about screen by inflating its layout when the activity is created.
 */
package com.welledor.songreader;

import android.app.Activity;
import android.os.Bundle;

public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
	}
}
