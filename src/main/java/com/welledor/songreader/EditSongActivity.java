/*
 * Edits the pages of a song loaded through SongRepository from the folder in the SONG_ROOT_PATH
 * extra. A Gallery of thumbnails selects the page, and an EditSongPageSurface shows it and holds
 * the fragment selection. Menu commands change the fragments (regions) of the page at currentPage.
 * Direct edits are saved to the song XML and the page is then reloaded. Confirmation and choice
 * dialogs come from the managed-dialog API under ids 1 to 6, and rotation and stave finding run as
 * tasks. The tasks call onTaskFinished, which posts a SetSongPageRunnable to the UI thread.
 */
package com.welledor.songreader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.welledor.songreader.listeners.FileSelectedListener;
import com.welledor.songreader.listeners.Finishable;
import com.welledor.songreader.model.InvalidSongException;
import com.welledor.songreader.model.Song;
import com.welledor.songreader.ui.BookmarkNameDialog;
import com.welledor.songreader.ui.DialogFactory;
import com.welledor.songreader.ui.EditSongPageSurface;
import com.welledor.songreader.ui.MusicSymbolDialog;
import com.welledor.songreader.util.AnalyticsUtil;
import com.welledor.songreader.util.FeatureFlags;
import com.welledor.songreader.util.FindStavesTask;
import com.welledor.songreader.util.Logger;
import com.welledor.songreader.util.PreferenceUtil;
import com.welledor.songreader.util.RotatePagesTask;
import com.welledor.songreader.util.SongRepository;
import com.welledor.songreader.util.ToastUtil;

/**
 * Page editor for a song loaded from a directory. Dialogs report back through onSelected, and
 * tasks report back through onTaskFinished.
 */
public class EditSongActivity extends SherlockActivity implements View.OnClickListener, AdapterView.OnItemClickListener, FileSelectedListener, Finishable {

    EditSongPageSurface pageSurface;
    Song songDocument;
    private SongRepository songLoader;
    /**
     * Index of the page shown in the surface. Every menu action, task and dialog acts on this
     * page, and showPage is the place that updates it.
     */
    int currentPage = 0;
    static String logTag = "EditSongActivity";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_song_page);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // A help overlay is shown the first time this editor opens, as tracked by the
        // prefCoachEditSong preference.
        if (PreferenceUtil.isFirstTimeFor(this.getBaseContext(), "prefCoachEditSong")) {
            DialogFactory.showHelpOverlay(this, R.layout.help_edit_song);
        }

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String songRootPath = extras.getString("SONG_ROOT_PATH");
            this.songLoader = new SongRepository();
            try {
                // A load failure is reported with a toast, and the editor closes, as it has no song.
                this.songDocument = songLoader.loadSongFromDirectory(songRootPath);
            } catch (InvalidSongException e) {
                Toast.makeText(this, getResources().getText(R.string.error_song), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                finish();
                return;
            }
            // The starting page comes from the EXTRA_PAGE_INDEX extra, and is used both for the
            // gallery selection and for the first page shown.
            currentPage = extras.getInt(IntentKeys.EXTRA_PAGE_INDEX);
        }

        Gallery gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setAdapter(new SongThumbnailAdapter(this, this, this.songDocument));
        gallery.setOnItemClickListener(this);
        gallery.setSelection(currentPage);
        pageSurface = (EditSongPageSurface) findViewById(R.id.galleryDetail);
        pageSurface.setSongPages(songLoader, songDocument);
        pageSurface.setMinimumHeight(800);
        pageSurface.setMinimumWidth(600);
        showPage(currentPage);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The surface's own resume and pause calls follow the activity lifecycle, so its drawing
        // starts and stops together with the activity.
        pageSurface.resumeSurface();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageSurface.pauseSurface();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.edit_song_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.cmdFindStave:
                // Stave finding first checks FeatureFlags.isDemoMode and may show the buy-pro
                // dialog. The first time it runs, a non-cancelable information prompt is shown
                // instead of starting the task. Later uses log an analytics event and start
                // recognition.
                if (!FeatureFlags.isDemoMode()) {
                    DialogFactory.createBuyProDialog(this).show();
                } else if (PreferenceUtil.isFirstTimeFor(this, "prefCoachEditSongFindStaves")) {
                    AlertDialog prompt = new AlertDialog.Builder(this).create();
                    prompt.setTitle(getResources().getString(R.string.editsong_menu_findstave_info_title));
                    prompt.setMessage(getResources().getString(R.string.editsong_menu_findstave_info_message));
                    prompt.setCancelable(false);
                    prompt.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new ClearFragmentsPromptListener(this));
                    prompt.show();
                } else {
                    AnalyticsUtil.sendEvent("EditSongActivity", "recognizeStaves");
                    recognizeStaves();
                }
                break;
            case R.id.cmdClearOneFragment:
                // A page with no regions gets a toast. If a fragment is selected on the surface,
                // it is deleted, the XML is saved and the page is redrawn. Otherwise dialog 3 lets
                // the user choose the fragment from a list.
                if (!(this.songDocument.getLine(this.currentPage).getRegionCount() > 0)) {
                    Toast.makeText(this, getResources().getText(R.string.editsong_menu_clearfragment_nodata), Toast.LENGTH_SHORT).show();

                } else {
                    if (this.pageSurface.hasSelectedFragment()) {
                        this.pageSurface.deleteSelectedFragment();
                        SongRepository.saveSongXml(this.songDocument);
                        showPage(this.currentPage);
                        AnalyticsUtil.sendEvent("EditSongActivity", "clearOneFragment");
                    } else {
                        showDialog(3);
                    }

                }
                break;
            case R.id.cmdClearFragments:
                showDialog(4);
                AnalyticsUtil.sendEvent("EditSongActivity", "clearFragments");
                break;
            case R.id.cmdRotatePage:
                RotatePagesTask rotateTask =
                        new RotatePagesTask(this, this, this.songDocument, this.currentPage);
                rotateTask.execute(null, null, null);
                AnalyticsUtil.sendEvent("EditSongActivity", "rotatePage");
                break;
            case R.id.cmdResizeToPref: {
                // The resolution list is chosen by page orientation. A 1200×800 page is wider than
                // tall and opens dialog 1 with the XY values, while an 800×1200 page opens dialog
                // 2 with the YX values.
                if (this.songDocument.getLine(this.currentPage).getWidth() > this.songDocument.getLine(this.currentPage).getHeight()) {
                    showDialog(1);
                    Logger.logDebug(logTag, "menu resize xy");
                } else {
                    showDialog(2);
                    Logger.logDebug(logTag, "menu resize yx");
                }
                AnalyticsUtil.sendEvent("EditSongActivity", "resizeToPref");
                break;
            }
            case R.id.cmdAddSymbol: {
                showDialog(5);
                break;
            }
            case R.id.cmdRemoveSymbol: {
                // Removing a symbol needs both regions on the page and a selected fragment. A page
                // with no regions does nothing.
                if (this.songDocument.getLine(this.currentPage).getRegionCount() > 0) {
                    if (!pageSurface.hasSelectedFragment()) {
                        ToastUtil.showWarningToast(this, getString(R.string.editsong_menu_selectfragment), Toast.LENGTH_LONG);
                    } else {
                        AnalyticsUtil.sendEvent("EditSongActivity", "removeSymbol");
                        this.pageSurface.editSelectedFragment();
                        SongRepository.saveSongXml(this.songDocument);
                        showPage(this.currentPage);
                    }
                }
                break;
            }
            default:
                break;
        }

        // Returning true for every item, known or not, marks the selection as handled here.
        return true;
    }

    public void recognizeStaves() {
        // The task gets this activity twice, as context and as the Finishable that onTaskFinished
        // is called on, together with the loader, the song and the current page.
        FindStavesTask recognizeStavesTask =
                new FindStavesTask(this, this,
                        this.songLoader, this.songDocument, this.currentPage,
                        0, 0);
        recognizeStavesTask.execute(null, null, null);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {

        switch (id) {

            // Dialog 3 is created once with a single empty row. Its list adapter is rebuilt here
            // each time it is shown, so the choices are the current page's fragment labels, each
            // prefixed with the row-prefix string.
            case 3: {
                String rowPrefixLabel = getResources().getString(R.string.editsong_menu_clearonefragment_rowprefix);
                CharSequence[] fragments = this.songDocument.getLine(this.currentPage).getLabels(rowPrefixLabel);

                ArrayAdapter<CharSequence> adapter =
                        new ArrayAdapter<CharSequence>(this, android.R.layout.select_dialog_singlechoice, android.R.id.text1, fragments);
                ((AlertDialog) dialog).getListView().setAdapter(adapter);
                break;
            }
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Ids 1 to 4 return an AlertDialog for the framework to manage. Ids 5 and 6 show their own
        // dialog classes at once and return null. Those dialogs answer through onSelected.
        if (id == 1 || id == 2) {
            dialog = createResolutionDialog(id);
        } else if (id == 3) {
            dialog = createClearOneFragmentDialog();
        } else if (id == 4) {
            dialog = createClearFragmentsDialog();
        } else if (id == 5) {
            MusicSymbolDialog musicSymbolDialog = new MusicSymbolDialog(this, this);
            musicSymbolDialog.show();
        } else if (id == 6) {
            BookmarkNameDialog bookmarkNameDialog = new BookmarkNameDialog(this, this);
            bookmarkNameDialog.show();
        }

        return dialog;
    }

    public Dialog createClearFragmentsDialog() {

        return new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question)
                .setTitle(R.string.editsong_menu_clearfragments_title)
                .setMessage(R.string.editsong_menu_clearfragments_text)
                .setPositiveButton(R.string.alert_dialog_ok, new ClearFragmentsConfirmListener(this))
                .setNegativeButton(R.string.alert_dialog_cancel, new ClearFragmentsCancelListener(this))
                .create();
    }

    public Dialog createClearOneFragmentDialog() {
        CharSequence[] fragments = {""};

        return new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question)
                .setTitle(R.string.editsong_menu_clearonefragment)
                .setSingleChoiceItems(fragments, 0, new EditSongNoopListener(this))
                .setPositiveButton(R.string.alert_dialog_ok, new ClearOneFragmentListener(this))
                .setNegativeButton(R.string.alert_dialog_cancel, new ClearOneFragmentCancelListener(this))
                .create();
    }

    public Dialog createResolutionDialog(int id) {
        String[] screenResolutionXY = getResources().getStringArray(R.array.screenResolutionValuesXY);
        String[] screenResolutionYX = getResources().getStringArray(R.array.screenResolutionValuesYX);

        // The preselected row is worked out from the stored preference against both value lists.
        // The confirm listener receives the dialog id and both arrays, so it can look up the
        // chosen value in either orientation.
        int selectedItem = PreferenceUtil.getSelectedIndex(this.getBaseContext(), screenResolutionXY, screenResolutionYX);

        String[] rows = (id == 1) ? screenResolutionXY : screenResolutionYX;

        return new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question)
                .setTitle(R.string.editsong_alert_choose_resolution)
                .setSingleChoiceItems(rows, selectedItem, new EditSongNoopListener(this))
                .setPositiveButton(R.string.alert_dialog_ok, new ResizeToPrefListener(this, id, screenResolutionXY, screenResolutionYX))
                .setNegativeButton(R.string.alert_dialog_cancel, new ChooseResolutionCancelListener(this))
                .create();
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Every context menu gets one fixed "Context menu" item.
        menu.add("Context menu");
    }

    public void onClick(View v) {
    }

    /**
     * Tapping a gallery thumbnail shows the page at that position.
     */
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        showPage(position);
    }

    final void showPage(int position) {
        // currentPage is updated before loading, even if loading fails, so later menu actions
        // target the tapped page. The toast shows a 1-based number: position 0 reads as page 1.
        this.currentPage = position;
        boolean pageLoaded = pageSurface.loadPage(position);
        if (pageLoaded) {
            Toast.makeText(this, getResources().getText(R.string.editsong_galery_loading).toString() + (position + 1), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_cant_load_backgroundbitmap, (position + 1)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTaskFinished() {
        // runOnUiThread makes the page refresh run on the UI thread, whichever thread calls this.
        runOnUiThread(new SetSongPageRunnable(this));
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean retVal = super.onMenuItemSelected(featureId, item);

        switch (item.getItemId()) {

            // The action-bar home button closes the editor. The value returned is still the
            // superclass result.
            case android.R.id.home:
                this.finish();
                break;

            default:
                break;

        }
        return retVal;
    }

    @Override
    public void onSelected(int requestCode, int buttonType, String inputText) {
        String errMsg = null;
        String errTitle = null;

        Logger.logDebug(logTag, "User select:" + requestCode + ", buttonType:" + buttonType);
        // The symbol dialog's buttons act only on a selected fragment of a page that has regions.
        // Otherwise a title and message are chosen and shown in a message dialog.
        if (requestCode == MusicSymbolDialog.musicSymbolRequestCode) {

            if (this.songDocument.getLine(this.currentPage).getRegionCount() > 0) {
                if (this.pageSurface.hasSelectedFragment()) {
                    // Button type 3 needs a bookmark name, so dialog 6 opens first. Its answer
                    // comes back under bookmarkRequestCode and is then applied as fragment action
                    // 3 with the typed text.
                    if (buttonType == 3) {
                        //Asks for bookmark name first
                        showDialog(6);
                    } else {
                        this.pageSurface.performAction(buttonType);
                    }
                } else {
                    errMsg = getResources().getString(R.string.createsong_menu_no_fragment_selected_msg);
                    errTitle = getResources().getString(R.string.createsong_menu_no_fragment_selected_title);

                    Logger.logDebug(logTag, "No fragment selected");
                }
            } else {
                errMsg = getResources().getString(R.string.createsong_menu_no_fragment_msg);
                errTitle = getResources().getString(R.string.createsong_menu_no_fragment_title);
                Logger.logDebug(logTag, "No fragment exist");
            }

            if (errMsg != null && errTitle != null) {
                Dialog dialog = DialogFactory.createMessageDialog(this, errTitle, errMsg);
                dialog.show();
            }
        } else if (requestCode == BookmarkNameDialog.bookmarkRequestCode) {
            this.pageSurface.performFragmentAction(3, inputText);
        }
    }

}
