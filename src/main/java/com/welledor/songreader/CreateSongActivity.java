/*
 * Edits a single song. It loads the song from the folder named by the "SONG_ROOT_PATH" intent
 * extra, or creates a new one, and lists its pages. That extra works as the store for the current
 * folder. It is written after creating, saving or pausing, so each reload in onResume picks up the
 * same song. Pages come from the camera or a file-chooser activity through onActivityResult, and
 * each addition writes the song XML and rebuilds the list. onPause saves the song under the
 * category typed in the folder box. Menus play, rotate or resize pages, and runtime checks ask for
 * camera and storage rights.
 */
package com.welledor.songreader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdView;
import com.welledor.songreader.listeners.FileSelectedListener;
import com.welledor.songreader.listeners.Finishable;
import com.welledor.songreader.model.InvalidSongException;
import com.welledor.songreader.model.Song;
import com.welledor.songreader.ui.DialogFactory;
import com.welledor.songreader.ui.InstantAutoComplete;
import com.welledor.songreader.ui.ListAnimator;
import com.welledor.songreader.ui.SongPagesAdapter;
import com.welledor.songreader.util.AdUtil;
import com.welledor.songreader.util.AlphanumericFilter;
import com.welledor.songreader.util.FeatureFlags;
import com.welledor.songreader.util.Logger;
import com.welledor.songreader.util.ObjectArrayAdapter;
import com.welledor.songreader.util.PreferenceUtil;
import com.welledor.songreader.util.RotatePagesTask;
import com.welledor.songreader.util.SongRepository;

import java.io.File;
import java.io.IOException;

public class CreateSongActivity extends SherlockActivity implements FileSelectedListener, Finishable {
	public static String TAG = "CreateSongActivity";
	/**
	 * The song being edited. loadSongData replaces it, and the menus, saveSong, addImage and the
	 * page adapter all read it.
	 */
	Song song;
	private SongRepository songRepository;
	/**
	 * The file URI the camera was asked to write to. captureImage sets it, and onActivityResult
	 * reads it.
	 */
	Uri imageUri = null;
	private Toast toast;
	/**
	 * Kept distinct from request code 1, which the file chooser uses, so onActivityResult can tell
	 * the two results apart.
	 */
	private static int REQUEST_CAPTURE_IMAGE = 11;
	private AdView adView;
	/**
	 * Set to true once a song is read from disk. While it is false, isSongNameValid also runs the
	 * duplicate-folder check.
	 */
	private boolean songLoaded = false;
	Handler handler;

	// marshmallow permissions
	private boolean cameraPermitted = false;
	/**
	 * Holds the result of the last check or grant. Each check method overwrites it, while
	 * onRequestPermissionsResult only ever sets it to true.
	 */
	private boolean storagePermitted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_song);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		adView = (AdView) this.findViewById(R.id.admobview);

		// ads
		if (FeatureFlags.adsEnabled) {
			AdUtil.loadAd(adView);
		} else {
			AdUtil.hideAd(adView);
		}

		Logger.logDebug(TAG, "onCreate>");
		// Each activity instance works with its own repository object.
		this.songRepository = new SongRepository();

		Button cmdCreateSongTakePicture = (Button) findViewById(R.id.cmdCreateSongTakePicture);
		cmdCreateSongTakePicture.setOnClickListener(new TakePictureClickListener(this));

		Button cmdCreateSongGetExistPicture = (Button) findViewById(R.id.cmdCreateSongGetExistPicture);
		cmdCreateSongGetExistPicture.setOnClickListener(new GetPictureClickListener(this));

		// song Name text change hear
		EditText txtName = (EditText) findViewById(R.id.txtSongName);
		txtName.setInputType(android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		final AlphanumericFilter filter = new AlphanumericFilter();
		// A single filter instance is shared by the name box and the category box, so both accept
		// only what AlphanumericFilter lets through.
		txtName.setFilters(new AlphanumericFilter[] { filter });
		txtName.addTextChangedListener(new SongDirectoryFilter(this, txtName));

		// category folder
		AutoCompleteTextView dirName = (AutoCompleteTextView) findViewById(R.id.autoCompleteDirName);
		// The category suggestions are the song paths under the root song path, read once here
		// when the screen is created.
		CharSequence[] items = this.songRepository.listSongPaths(SongRepository.getRootSongPath());

		ObjectArrayAdapter adapter = new ObjectArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, items);

		dirName.setAdapter(adapter);
		dirName.setFilters(new AlphanumericFilter[] { filter });
		dirName.setOnClickListener(new DirNameClickListener(this, dirName));
		dirName.addTextChangedListener(new DirNameTextWatcher(this));

		// When opened for an existing song, the category box is filled from the song's folder
		// before loading. onResume calls loadSongData again straight after, so the song is read
		// twice on the first start.
		String songRootPath = getSongRootPath();
		if (songRootPath != null) {
			dirName.setText(songRepository.getSongCategory(songRootPath));
			loadSongData();
		}

		// if asked to create with path
		if ((this.getIntent().getExtras() != null) && (this.getIntent().getExtras().getString("SONG_CREATE_PATH") != null)) {
			String path = this.getIntent().getExtras().getString("SONG_CREATE_PATH");
			path = path.substring(path.lastIndexOf('/') + 1);
			dirName.setText(path);
		}

		handler = new ToastHandler(this);
		// The name box is filled only if the song was loaded above. An empty name takes the focus,
		// otherwise the page list does.
		if (txtName.getText().toString().length() == 0) {
			txtName.requestFocus();
		} else {
			ListView lvSongPages = (ListView) findViewById(R.id.lvSongPages);
			lvSongPages.requestFocus();
		}
	}

	/**
	 * Validate songName labels are correct.
	 * 
	 * @return true if the song name is valid
	 */
	final boolean isSongNameValid() {
		boolean result = true;

		EditText txtName = (EditText) findViewById(R.id.txtSongName);
		AutoCompleteTextView dirName = (AutoCompleteTextView) findViewById(R.id.autoCompleteDirName);
		String songName = txtName.getText().toString();
		String categoryName = dirName.getText().toString();

		// The duplicate check applies only to songs not loaded from disk, and compares the
		// CamelCase folder the name is saved under. An empty name or empty category skips both
		// checks.
		if ((!this.songLoaded) && (songName.trim().length() > 0) && (categoryName.length() > 0) && (this.songRepository.songDirectoryExists(categoryName, SongRepository.toCamelCase(songName)))) {
			txtName.setError(this.getResources().getString(R.string.createsong_err_songname_already_exist));
			txtName.requestFocus();
			result = false;
		} else if (songName.equals(categoryName) && (songName.length() > 0) && (categoryName.length() > 0)) {
			txtName.setError(this.getResources().getString(R.string.createsong_err_songname_different_from_dir));
			txtName.requestFocus();
			result = false;
		}
		// The error is cleared only on success, so a failing check leaves its message on the
		// field.
		if (result) {
			txtName.setError(null);
		}

		return result;
	}

	/**
	 * Reuses one Toast, updating its text and duration, instead of creating one per message.
	 */
	void showToast(String message, int lengthToast) {
		if (toast == null) {
			toast = Toast.makeText(this, message, lengthToast);
		} else {
			toast.setText(message);
			toast.setDuration(lengthToast);
		}
		toast.show();
	}

	/**
	 * Falls back to a fresh song when there is no root path or the folder does not load as a song.
	 * The new song's folder is written back into the intent, so later calls load that song instead
	 * of creating another.
	 */
	private void loadSongData() {
		boolean createSong = false;
		String songRootPath = getSongRootPath();
		if (songRootPath != null) {
			try {
				this.song = this.songRepository.loadSongFromDirectory(songRootPath);
				this.songLoaded = true;
			} catch (InvalidSongException e) {
				e.printStackTrace();
				createSong = true;
			}
		} else {
			createSong = true;
		}
		if (createSong) {
			// create song
			this.song = this.songRepository.newSong();
			setSongRootPath(this.song.getFolderPath());
		}
		// A song with no folder path leaves the list as it is and only logs.
		if (this.song.getFolderPath() != null) {
			// go ahead and update
			updateListviewData();
		} else {
			// skip..
			Logger.logInfo(TAG, "loadSongData>blank songRootPath!!!");
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the folder path is kept, and it goes into the activity's intent, where
		// getSongRootPath reads it, not into outState.
		setSongRootPath(this.song.getFolderPath());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		((InstantAutoComplete) findViewById(R.id.autoCompleteDirName)).suppressFilteringOnce();

		// Filtering on the category box is suppressed once before the superclass restores view
		// state, and onResume turns it back on.
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.logDebug(TAG, "onResume>");
		// Runs on every resume, so the song object is re-read from its folder each time the screen
		// returns.
		loadSongData();

		((InstantAutoComplete) findViewById(R.id.autoCompleteDirName)).resumeFiltering();
	}

	@Override
	protected void onDestroy() {
		Logger.logDebug(TAG, "onDestroy>");
		if (this.adView != null) {
			this.adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.logDebug(TAG, "onPause>");
		InstantAutoComplete dirName;
		// Filtering is suppressed only when the activity is finishing. The song is saved on every
		// pause either way.
		if (isFinishing()) {
			dirName = (InstantAutoComplete) findViewById(R.id.autoCompleteDirName);
			dirName.suppressFiltering();
		}

		// Because saving happens on pause, leaving the screen, rotating or opening the camera each
		// store the song under the current category text.
		CreateSongActivity.this.saveSong();
	}

	/**
	 * saveOrRemoveSong returns the folder the song now lives in, and that becomes the root path,
	 * so a rename or category change is followed on the next load. On IOException the old path
	 * stays and a toast names the category that failed.
	 */
	public void saveSong() {
		String dirName = ((AutoCompleteTextView) findViewById(R.id.autoCompleteDirName)).getText().toString();
		try {
			String path = this.songRepository.saveOrRemoveSong(this.song, dirName);
			this.setSongRootPath(path);
		} catch (IOException e) {
			Logger.logException(TAG, "onPause>Can't move directory:", e);
			showToast(String.format(getString(R.string.createsong_cantmovesong_toast), dirName), Toast.LENGTH_LONG);
		}
	}

	@Override
	protected void onStop() {
		Logger.logDebug(TAG, "onStop>");
		super.onStop();
	}

	/**
	 * Writes the song title into the name box and rebuilds the page list with a new adapter. A
	 * null song does nothing.
	 */
	final void updateListviewData() {
		if (this.song != null) {

			EditText txtName = (EditText) findViewById(R.id.txtSongName);
			txtName.setText(this.song.getTitle());

			ListView songPages = (ListView) findViewById(R.id.lvSongPages);

			SongPagesAdapter mAdapter = new SongPagesAdapter(this, this.song);
			songPages.setAdapter(mAdapter);

			// update elements again.
			if (txtName.getText().toString().length() > 0) {
				Logger.logDebug(TAG, "updateListviewData> Clear focus");
				txtName.clearFocus();
			}
			animateListView();
		}
	}

	/**
	 * Take a picture and save it in a canonical path.
	 * 
	 * @param v the clicked view
	 */
	public void captureImage(View v) {
		Logger.logDebug(TAG, "captureImage>");
		// define the file-name to save photo taken by Camera activity
		String fileName = IntentKeys.CAPTURE_FILE_NAME;

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The photo goes to a fixed file name in the external storage root, so every capture
		// writes to the same file.
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		// Kept so onActivityResult knows where the photo is, since the camera's result intent is
		// not read.
		imageUri = Uri.fromFile(file);

		startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
	}

	/**
	 * Starts the file chooser under request code 1, which onActivityResult matches. The numeric
	 * mode extras are passed as they stand, and the last folder picked becomes the start path when
	 * one was remembered.
	 */
	final void openFileDialog() {
		// ask add image
		Intent intent = new Intent("com.welledor.songreader.FileDialogActivity");
		intent.putExtra("SELECTION_MODE", 1);
		intent.putExtra("FILECHECK_MODE", 11);
		String path = PreferenceUtil.getLastPathSelected(this.getApplicationContext());
		if (path != null) {
			intent.putExtra("START_PATH", path);
		}

		this.startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// For the file chooser, the parent folder of RESULT_PATH is remembered for the next
		// openFileDialog, and the image is added without rotation.
		if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
			// add image to Song.
			String value = data.getExtras().getString("RESULT_PATH");
			if (value != null) {
				File image = new File(value);
				PreferenceUtil.setLastPathSelected(this.getApplicationContext(), image.getParentFile().getPath());
				this.addImage(image, false);
			}
		} else if ((requestCode == REQUEST_CAPTURE_IMAGE) && (resultCode == Activity.RESULT_OK)) {
			// imageUri is null when the activity was recreated while the camera ran. The fixed
			// file name lets it be rebuilt, and camera images are added with rotation on.
			if (imageUri == null) {
				imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IntentKeys.CAPTURE_FILE_NAME));
			}
			if (imageUri != null) {
				this.addImage(new File(imageUri.getPath()), true);
			}
		}
	}

	/**
	 * Add image to Song object and save the song.
	 * 
	 * @param imageFile the image to add as a page
	 */
	public void addImage(File imageFile, boolean toRotate) {
		// Loads or creates a song first if none is set, then adds the page, writes the song XML
		// and refreshes the list. An IOException is only printed, and the list is left as it was.
		try {
			if (this.song == null) {
				loadSongData();
			}
			this.songRepository.addPageImage(this.song, imageFile, toRotate);
			SongRepository.saveSongXml(this.song);
			updateListviewData();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.create_song_menu, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Up/home finishes the screen, and the song is then saved through onPause.
		boolean result = super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void onTaskFinished() {
		// Background tasks call this when they finish. The refresh is posted to the UI thread
		// because views may only be changed there.
		this.runOnUiThread((new UpdateListRunnable(this)));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		Intent intent;

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.cmdPlaySong:
			// Playing needs at least one element; an empty song shows dialog 3 instead.
			if (this.song.getElementCount() > 0) {
				intent = new Intent("com.welledor.songreader.PlaySongActivity");
				intent.putExtra("SONG_ROOT_PATH", this.song.getFolderPath());
				this.startActivity(intent);
			} else {
				this.showDialog(3);
			}
			break;
		case R.id.cmdRotateAllPage:
			Logger.logDebug(TAG, "onOptionsItemSelected>create Thread to rotate song pages");
			// This activity is passed twice and implements Finishable, whose onTaskFinished
			// refreshes the list.
			new RotatePagesTask(this, this, this.song).execute(null, null, null);
			break;
		case R.id.cmdResizeAllPages:
			// The dialog is chosen by comparing the first page's width with its height. A song with
			// no pages shows no dialog.
			if (this.song.getLineCount() > 0) {
				// A 1200x800 first page is wider than tall and opens dialog 1. An 800x1200 or
				// square page opens dialog 2.
				if (this.song.getLine(0).getWidth() > this.song.getLine(0).getHeight()) {
					showDialog(1);
					Logger.logDebug(TAG, "onOptionsItemSelected>show dialog xy");
				} else {
					showDialog(2);
					Logger.logDebug(TAG, "onOptionsItemSelected>show dialog yx");
				}
			}
			break;
		default:
			// Only unhandled items fall through to the superclass, and its answer becomes the
			// result.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 1 and 2 pass their id to the resolution factory, and 3 is the empty-song message.
		// Any other id returns null.
		Dialog dialog = null;
		if (id == 1) {
			dialog = DialogFactory.createResolutionDialog(this, id);
			Logger.logDebug(TAG, "onCreateDialog>menu resize xy");
		} else if (id == 2) {
			dialog = DialogFactory.createResolutionDialog(this, id);

			Logger.logDebug(TAG, "onCreateDialog>menu resize yx");
		} else if (id == 3) {
			String message = this.getResources().getString(R.string.createsong_menu_no_fragment_msg);
			dialog = DialogFactory.createMessageDialog(this, this.getResources().getString(R.string.createsong_menu_no_fragment_title), message);
			Logger.logDebug(TAG, "onCreateDialog>menu resize yx");
		}
		return dialog;
	}

	@Override
	public void onSelected(int mode, int identifier, String sizeName) {
		// Only identifier 1 starts a resize. It runs on a plain thread with the chosen size name,
		// and mode is not read.
		if (identifier == 1) {
			Logger.logDebug(TAG, "dialogAction>create Thread to rotate song pages");
			new Thread(new ResizePagesRunnable(this, sizeName)).start();
		}
	}

	public String getSongRootPath() {
		// Returns null when the intent has no extras or no such key.
		return this.getIntent().getExtras() != null ? this.getIntent().getExtras().getString("SONG_ROOT_PATH") : null;
	}

	private void setSongRootPath(String path) {
		// Writes into the activity's own intent, which holds the current song folder between
		// lifecycle calls.
		this.getIntent().putExtra("SONG_ROOT_PATH", path);
	}

	public void animateListView() {
		ListView lvPages = (ListView) findViewById(R.id.lvSongPages);
		ListAnimator.applyLayoutAnimation(lvPages);
	}

	/*
	 *
	 * PERMISSIONS
	 *
	 */

	@SuppressLint("NewApi")
	final boolean checkCameraPermission() {
		// for Android 6.0 = API23
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Returns false right after a request is made. The grant arrives later in
			// onRequestPermissionsResult, so callers must check again.
			int hasPermission = this.checkSelfPermission(Manifest.permission.CAMERA);
			if (hasPermission == PackageManager.PERMISSION_DENIED) {
				cameraPermitted = false;
				this.requestPermissions(new String[] { Manifest.permission.CAMERA }, 1001);
			} else {
				cameraPermitted = true;
			}
		} else {
			// ensure that Android 5 and below users can use this.
			cameraPermitted = true;
		}
		return cameraPermitted;
	}

	/**
	 * Same flow as the camera check, for external storage with request code 1002.
	 */
	@SuppressLint("NewApi")
	final boolean checkStoragePermission() {
		// for Android 6.0 = API23
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasPermission = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (hasPermission == PackageManager.PERMISSION_DENIED) {
				storagePermitted = false;
				this.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1002);
			} else {
				storagePermitted = true;
			}
		} else {
			// ensure that Android 5 and below users can use this.
			storagePermitted = true;
		}
		return storagePermitted;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Codes 1001 and 1002 match the two check methods. A denial or an empty result shows a
		// toast and leaves the flag unchanged.
		switch (requestCode) {
		case 1001:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				cameraPermitted = true;

			} else {
				Toast.makeText(this, R.string.app_no_camera_rights, Toast.LENGTH_LONG).show();
			}
			break;
		case 1002:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				storagePermitted = true;

			} else {
				Toast.makeText(this, R.string.app_no_storage_rights, Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}
}
