/*
 * Activity that lists the songs of one directory from a SongRepository and lets the user browse
 * subdirectories, search, create songs, share a song as an archive and import a shared archive
 * into a chosen folder. onCreate builds the action-bar list navigation (which performs the
 * framework's onCreate call), sets the feature flags and creates the repository, then checks
 * storage permission and starts any import. onResume does its work only once storage permission is
 * held: it sets up ads, restores the selected directory and rebuilds the list. The selected
 * directory and the pending import URI are fields shared across lifecycle callbacks and activity
 * results, and results are told apart by request codes 1, 2 and 3.
 */
package com.welledor.songreader;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.welledor.songreader.billing.ProVersionHelper;
import com.welledor.songreader.listeners.FileSelectedListener;
import com.welledor.songreader.model.Song;
import com.welledor.songreader.ui.DialogFactory;
import com.welledor.songreader.ui.ListAnimator;
import com.welledor.songreader.ui.RateDialog;
import com.welledor.songreader.ui.SongListAdapter;
import com.welledor.songreader.util.AdUtil;
import com.welledor.songreader.util.FeatureFlags;
import com.welledor.songreader.util.FileUtils;
import com.welledor.songreader.util.Logger;
import com.welledor.songreader.util.PreferenceUtil;
import com.welledor.songreader.util.SongNavigationAdapter;
import com.welledor.songreader.util.SongRepository;
import com.welledor.songreader.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ListSongActivity presents the set of songs as list
 **/
public class ListSongActivity extends SherlockFragmentActivity implements SearchView.OnQueryTextListener,
        SearchView.OnSuggestionListener, FileSelectedListener {
    public static String TAG = "ListSongActivity";
    /**
     * Created in onCreate and passed to every SongListAdapter built here, so lists and search
     * results read from the same repository instance.
     */
    private SongRepository songStore;
    /**
     * Directory currently listed. Null means none has been chosen, and onBackPressed treats that
     * the same as the root. onPause saves it into the intent extra "selected_directory", and
     * onResume reads it back only when this field is null.
     */
    private File selectedDirectory;
    /**
     * Assigned in onCreate only for the full version, or in onResume's hide branch, so it can stay
     * null, which is why each lifecycle call on it checks for null first.
     */
    private AdView adView;
    /**
     * Built only in onResume's ad-loading branch; onBackPressed shows it when the user leaves from
     * the root.
     */
    private InterstitialAd interstitialAd;
    private ProVersionHelper actionBarHelper;

    /**
     * Data URI of the launching intent, set by importSharedSong. It must stay set until the
     * directory picker returns with request code 3, where it is read and then cleared.
     */
    private Uri importUri = null;

    Fragment firstFragment = new Fragment();
    Fragment secondFragment = new Fragment();
    Fragment thirdFragment = new Fragment();



    /**
     * Result of the last checkStoragePermission call; storagePermissionDenied below is set once
     * the user refuses and is never cleared here, so no further prompts are made for the life of
     * this instance.
     */
    private boolean storagePermissionGranted = false;
    private boolean storagePermissionDenied = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger.logDebug(TAG, "ListSongActivity onCreate");
        actionBarHelper = new ProVersionHelper(this);
        // Billing is enabled only around the setupBilling call and switched off again right after
        // it.
        actionBarHelper.setBillingEnabled(true);
        actionBarHelper.setupBilling(false);
        actionBarHelper.setBillingEnabled(false);

        // The static feature flags are set from the stored pro preference before setupNavigation
        // and the later checks in this method read FeatureFlags.
        if (PreferenceUtil.isProVersion(SongReaderApplication.getAppContext()))
            FeatureFlags.enableAll();
        else
            FeatureFlags.disableAll();

        setupNavigation(savedInstanceState);

        setContentView(R.layout.list_songs);
        setTheme(R.style.Theme_Sherlock);

        // The help overlay appears only the first time PreferenceUtil reports the
        // "prefCoachListSong" key as new.
        if (PreferenceUtil.isFirstTimeFor(getBaseContext(), "prefCoachListSong")) {
            DialogFactory.showHelpOverlay(this, R.layout.help_list_song);
        }
        songStore = new SongRepository();

        //All possibility to read user repository is check here ...
        if (checkStoragePermission(false)) {
            createSampleSong();
        }

        if (FeatureFlags.isFullVersion()) {
            // The rating prompt is configured for 2 days and 5 launches, and only the full version
            // gets it.
            new RateDialog(this).setDaysUntilPrompt(2L).setLaunchesUntilPrompt(5L).setDebug(false).start();
            adView = (AdView) findViewById(R.id.admobview);
        }

        TutorialDialog dialogTutorial = new TutorialDialog(this);
        if (dialogTutorial.shouldShow()) {
            dialogTutorial.createDialog().show();
        }
        // Runs last, so the picker for a shared archive starts after the rest of the activity is
        // set up.
        importSharedSong();
    }

    /**
     * Idempotent through a preference, so it can be called both from onCreate and after a
     * permission grant. The flag is written before copying, so a failed copy shows a toast and is
     * not retried on later launches.
     */
    private void createSampleSong() {
        if (PreferenceUtil.isSampleSongCreated(getBaseContext()) == false) {
            Logger.logDebug(TAG, "Create sample song");
            try {
                PreferenceUtil.markSampleSongCreated(getBaseContext());
                songStore.copyExampleSongs(getBaseContext());
            } catch (IOException e) {
                Logger.logException(TAG, "Can't create sample song", e);
                Toast.makeText(this, getString(R.string.list_song_cant_create_sample_song), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        Logger.logDebug(TAG, "onResume");
        super.onResume();
        // Nothing below runs until storage is granted. The permission dialog pauses this activity,
        // so onResume runs again once it closes; after a denial it asks no more.
        if (checkStoragePermission(true)) {

            // Ads are loaded and an interstitial is built only when both flags are off; in every
            // other case the ad view is looked up and hidden.
            if (!FeatureFlags.adsEnabled && !FeatureFlags.isDemoMode()) {
                AdUtil.loadAd(adView);
                interstitialAd = AdUtil.createInterstitial(false, this);
            }
            else {
                adView = (AdView) findViewById(R.id.admobview);
                AdUtil.hideAd(adView);
            }
            if (FeatureFlags.isDemoMode()) {
                // Rebuilds the options menu so it reflects demo mode.
                this.supportInvalidateOptionsMenu();
            }
            // A directory already in memory wins. Otherwise the value saved by onPause is used,
            // and without extras the field stays null.
            if (getSelectedDirectory() == null) {
                if (getIntent().getExtras() != null) {
                    String dir = getIntent().getExtras().getString("selected_directory");
                    if (dir != null)
                        selectedDirectory = new File(dir);
                }
            }
            // Resets the navigation spinner to its first entry, the play/list item, each time the
            // activity returns to the front.
            getSupportActionBar().setSelectedNavigationItem(0);
            // A fresh adapter picks up songs added or removed while the activity was paused.
            refreshSongList();
            if (adView != null)
                adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.logDebug(TAG, "onPause");
        // The directory is saved only when the intent already carries extras. getExtras returns
        // null for an intent launched without any, so in that case nothing is persisted this way.
        if (getSelectedDirectory() != null) {
            if (getIntent().getExtras() != null) {
                getIntent().putExtra("selected_directory", "" + getSelectedDirectory().toString());
            }
        }
        if (adView != null)
            adView.pause();

    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed before super.onDestroy, and the billing helper is released
        // after it.
        if (adView != null)
            /**
             * Calling the destroy() method of the AdView Widget
             */
            adView.destroy();
        super.onDestroy();
        actionBarHelper.dispose();
    }

    @Override
    public void onBackPressed() {
        Logger.logDebug(TAG, "selectedDirectory on backPressed is:" + getSelectedDirectory() + ", root:" + SongRepository.getRootSongPath());
        // At the root, or with no directory, back leaves the activity after showing the
        // interstitial if it is ready. Otherwise it moves up one level: from root/Rock, back lists
        // root, and the next back exits. The root test compares strings, so both paths must be
        // written the same way.
        if (getSelectedDirectory() == null || SongRepository.getRootSongPath().equals(getSelectedDirectory().toString()))
        {
            if (interstitialAd != null && AdUtil.isInitialized() && !FeatureFlags.isDemoMode())
                interstitialAd.show();
            super.onBackPressed();
        }
        else
        {
            setSelectedDirectory(selectedDirectory.getParentFile());
            refreshSongList();
        }
    }

    /**
     * Builds a new adapter for the current directory on every call, which also replaces any
     * search-result adapter, and then replays the list animation.
     */
    final void refreshSongList() {
        Logger.logDebug(TAG, "Update song data list from selectedDirectory:" + selectedDirectory);
        ListView songListView = (ListView) this.findViewById(R.id.lvSongList);
        songListView.setAdapter(new SongListAdapter(this, songStore, this.selectedDirectory));
        updateListView();
    }

    /**
     * Only replays the layout animation; it does not reload any data.
     */
    public void updateListView() {
        ListView lv = (ListView) this.findViewById(R.id.lvSongList);
        ListAnimator.applyLayoutAnimation(lv);
    }

    /**
     * Only stores the value; callers must call refreshSongList to show the new directory.
     */
    public void setSelectedDirectory(File selectedDirectory) {
        Logger.logDebug(TAG, "selectedDirectory setted:" + selectedDirectory);
        this.selectedDirectory = selectedDirectory;
    }

    public File getSelectedDirectory() {
        return selectedDirectory;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.list_song_menu, menu);

        // search field shown as a collapsible action view
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getResources().getText(R.string.list_song_search_hint));
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);

        // The search item is added in code on top of the inflated menu, with the literal title
        // "Search". Its expand and collapse events go to an ActionExpandListener that holds this
        // activity.
        MenuItem searchItem = menu.add("Search");
        searchItem.setIcon(R.drawable.ic_search);
        searchItem.setActionView(searchView);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchItem.setOnActionExpandListener(new ActionExpandListener(this));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.cmdCreateSong:
                handled = startCreateSong();

            default:
                break;
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
            case 2:
                refreshSongList();
                break;
            case 3: {
                // Outside demo mode the buy dialog is shown and nothing is imported.
                if (!FeatureFlags.isDemoMode()) {
                    Logger.logDebug(TAG, "cant share as this is FREE version");
                    DialogFactory.createBuyProDialog(this).show();
                }
                else if (resultCode == RESULT_OK && data != null) {
                    // RESULT_PATH is the target folder the user picked, and RESULT_OVERWRITE is an
                    // existing song folder to replace. That folder is deleted only if it exists
                    // and is a directory. A failed delete is logged, and the import still goes
                    // ahead.
                    String shareSongPath = data.getExtras().getString("RESULT_PATH");
                    String overwritePath = data.getExtras().getString("RESULT_OVERWRITE");

                    if (importUri != null && shareSongPath != null) {
                        File shareSongFile = new File(shareSongPath);
                        if (overwritePath != null) {
                            Logger.logDebug(TAG, "removing as user wants to overwrite it :" + overwritePath);
                            File overwriteFile = new File(overwritePath);
                            try {
                                if (overwriteFile.exists() && overwriteFile.isDirectory()) {
                                    FileUtils.deleteDirectory(overwriteFile);
                                }
                            } catch (IOException e) {
                                Logger.logException(TAG, "Exception raised during removing old song file", e);
                            }
                        }
                        // The archive is opened through the URI's path as a local file.
                        File shareSong = new File(importUri.getPath());
                        Logger.logDebug(TAG, "share song selected path:" + shareSongPath + ", import song from:" + importUri.getPath());
                        try {
                            SongRepository.importSongArchive(shareSongFile, shareSong);
                        } catch (IOException e) {
                            Logger.logException(TAG, "can't import file:" + importUri.getPath(), e);
                            ToastUtil.showWarningToast(ListSongActivity.this, getString(R.string.shareitem_error_import_zip) + e.getMessage(), Toast.LENGTH_LONG);
                        }
                        // Cleared after every attempt, whether it succeeds or fails, so a later
                        // code-3 result finds nothing to import.
                        importUri = null;
                    }
                    else {
                        Logger.logDebug(TAG, "nothing to import");
                    }
                }
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Replaces the list with an adapter built from the query text instead of a directory. The
        // next refreshSongList call, for example from the home button or onResume, restores the
        // directory listing.
        Toast.makeText(this, "You searched for: " + query, Toast.LENGTH_LONG).show();
        ListView lv = (ListView) this.findViewById(R.id.lvSongList);
        lv.setAdapter(
                new SongListAdapter(this, this.songStore, query));

        ListAnimator.applyLayoutAnimation(lv);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Logger.logDebug(TAG, "OnQueryTextChange:" + newText);
        // Returning false leaves typing to SearchView's default handling, so the list is filtered
        // only on submit.
        return false;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        Logger.logDebug(TAG, "onSuggestionSelect:" + position);
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        Logger.logDebug(TAG, "onSuggestionClick:" + position);
        // A suggestion click is consumed (true), while a selection is left to the default (false).
        return true;
    }

    protected void setupNavigation(Bundle savedInstanceState) {
        // This is the activity's framework onCreate call, which onCreate routes through here, so
        // it must run before getSupportActionBar.
        super.onCreate(savedInstanceState);

        // The buy entry appears only outside demo mode, giving six entries instead of five.
        boolean hasBuyAction = FeatureFlags.isDemoMode() ? false : true;
        //fill list of navigation items

        List<String> menuItemTitle = new ArrayList<String>();
        menuItemTitle.add(getString(R.string.cmd_playsong));
        menuItemTitle.add(getString(R.string.cmd_createsong));
        menuItemTitle.add(getString(R.string.cmd_settings));
        menuItemTitle.add(getString(R.string.cmd_about));
        menuItemTitle.add(getString(R.string.cmd_rate));
        if (hasBuyAction)
            menuItemTitle.add(getString(R.string.cmd_buypro) + "");

        List<String> menuItemDescription = new ArrayList<String>();
        menuItemDescription.add(getString(R.string.cmd_playsong_desc));
        menuItemDescription.add(getString(R.string.cmd_createsong_desc));
        menuItemDescription.add(getString(R.string.cmd_settings_desc));
        menuItemDescription.add(getString(FeatureFlags.isDemoMode() ? R.string.cmd_about_desc_paid : R.string.cmd_about_desc_free));
        menuItemDescription.add(getString(R.string.cmd_rate_desc));
        if (hasBuyAction)
            menuItemDescription.add(getString(R.string.cmd_buypro_desc));

        List<Integer> menuItemIcon = new ArrayList<Integer>();
        menuItemIcon.add(R.drawable.ic_menu_play);
        menuItemIcon.add(R.drawable.ic_menu_create);
        menuItemIcon.add(R.drawable.ic_menu_config);
        menuItemIcon.add(R.drawable.ic_menu_about);
        menuItemIcon.add(R.drawable.ic_menu_rate);
        if (hasBuyAction)
            menuItemIcon.add(R.drawable.ic_menu_buy);

        SongNavigationAdapter adapter = new SongNavigationAdapter(this, menuItemTitle, menuItemDescription, menuItemIcon);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        NavigationListener navigationListener = new NavigationListener(this, this);

        // Setting the list navigation mode and callbacks replaces the title with a spinner over
        // these entries.
        getSupportActionBar().setListNavigationCallbacks(adapter, navigationListener);
    }

    @Override
    public void onSelected(int requestCode, int resultCode, String path) {
        getSupportActionBar().setSelectedNavigationItem(0);
        Logger.logDebug(TAG, "Closing about dialog");
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        Logger.logDebug(TAG, "onMenuItemSelected:" + id);
        switch (id) {
            case android.R.id.home:
                Logger.logDebug(TAG, "home menu button pressed.");
                refreshSongList();
                break;
            case R.id.cmdCreateSong:
                startCreateSong();
                break;
        }
        return true;
    }

    /**
     * Starts CreateSongActivity by its action string with request code 1, so onActivityResult
     * refreshes the list on return. The current directory, when set, is passed as the place to
     * create the song.
     */
    public boolean startCreateSong() {
        Intent dlg = new Intent("com.welledor.songreader.CreateSongActivity");
        dlg.putExtra("DLG_TYPE", "DLG_CREATE");
        if (selectedDirectory != null) {
            dlg.putExtra("SONG_CREATE_PATH", selectedDirectory.toString());
        }
        this.startActivityForResult(dlg, 1);
        return true;
    }

    /**
     * In demo mode the song is exported to an archive and sent through an ACTION_SEND chooser as a
     * file URI. If no app can receive it, or the export returns null, an error toast is shown. Any
     * exception is reduced to a short toast with its message.
     */
    public void shareSong(Song song) {
        try {
            if (!FeatureFlags.isDemoMode()) {
                Logger.logDebug(TAG, "cant share as this is FREE version");
                DialogFactory.createBuyProDialog(this).show();
            }
            else {
                File zipFile = SongRepository.exportSongToShare(song);

                if (zipFile != null) {
                    Logger.logDebug(TAG, "share following:" + zipFile);
                    String extension = zipFile.getName().substring(zipFile.getName().lastIndexOf(".") + 1);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("application/octet-stream");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zipFile));

                    Intent chooser = Intent.createChooser(shareIntent, getString(R.string.shareitem_chooser));

                    if (chooser.resolveActivity(getPackageManager()) != null) {
                        startActivity(chooser);
                    } else {
                        Toast.makeText(this, getString(R.string.shareitem_error_nochooser), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.shareitem_error), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getBaseContext(),
                    e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * When the activity was opened with a data URI, this starts DirDialogActivity with request
     * code 3 so the user can pick a target folder. The extras start it at the song root, keep it
     * there, hide the songs directory and skip "_share" folders. The chosen folder is handled in
     * onActivityResult.
     */
    private void importSharedSong() {
        try {
            this.importUri = getIntent().getData();
            if (importUri != null)
            {
                Logger.logDebug(TAG, "ShareSongUri:" + importUri);
                Intent intent = new Intent("com.welledor.songreader.DirDialogActivity");
                intent.putExtra("SELECTION_MODE", 0);
                intent.putExtra("FILECHECK_MODE", 12);
                intent.putExtra("CAN_SELECT_DIR", Boolean.TRUE);
                intent.putExtra("FORMAT_FILTER", new String[] { "*.nnn" } );
                intent.putExtra("START_PATH", SongRepository.getRootSongPath());
                intent.putExtra("KEEP_ROOT_PATH", Boolean.TRUE);
                intent.putExtra("HIDE_SONGS_DIR", Boolean.TRUE);
                intent.putExtra("SONGPATH", importUri.getPath() );
                intent.putExtra("IGNORE_DIRS", new String[] { "_share" } );

                startActivityForResult(intent, 3);
            } else
                Logger.logDebug(TAG, "ShareSongUri:nothing shared");
        }
        catch (Exception ex)
        {
            // The exception text is appended only when a URI was actually read.
            String msg = getString(R.string.shareitem_error_wrong_uri);
            if (importUri != null)
                msg += ex.getMessage();
            ToastUtil.showWarningToast(ListSongActivity.this, msg, Toast.LENGTH_LONG);
        }
    }

    @SuppressLint("NewApi")
    private boolean checkStoragePermission(boolean requestPermission)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (this.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                storagePermissionGranted = false;
                if (requestPermission && !storagePermissionDenied)
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
            }
            else
                storagePermissionGranted = true;
        else
            storagePermissionGranted = true;
        return storagePermissionGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        switch (requestCode) {
            case 1002: {
                    // A grant finishes the sample-song setup deferred in onCreate. An empty
                    // result, as when the request is interrupted, counts as a refusal: it sets the
                    // denied flag, so onResume never prompts again, and shows a toast.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        storagePermissionGranted = true;
                        createSampleSong();
                    }
                    else
                    {
                        storagePermissionDenied = true;
                        Toast.makeText(this, R.string.app_no_storage_main_rights, Toast.LENGTH_LONG).show();
                    }
            }
        }
    }
}
