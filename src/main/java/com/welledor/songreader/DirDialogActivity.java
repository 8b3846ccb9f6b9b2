/*
 * Lets the user browse the device's folders and pick a file or, when allowed, a folder, then hands
 * the chosen path back to the caller. Intent extras read in onCreate set the start folder, the
 * file-suffix filter, the folders to hide and whether navigation is kept below the start folder.
 * listDirectory rebuilds two parallel lists on every folder change: the row data shown by the
 * adapter and entryPaths, which onListItemClick indexes by row position. browse wraps
 * listDirectory to restore the scroll position when moving up. The back key climbs through
 * parentPath until the top folder is reached.
 */
package com.welledor.songreader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * The result is preset to RESULT_CANCELED, and only returnResult switches it to RESULT_OK, so
 * leaving by the back key reports a cancel.
 */
public class DirDialogActivity extends ListActivity {

    /**
     * Holds the target path of each displayed row, in row order. A row's position in the list view
     * is its index here.
     */
    private List entryPaths = null;

    String currentPath = "/";
    String songPath = null;

    private int selectionMode = 0;
    /**
     * Read from the FILECHECK_MODE extra, with 10 when the extra is absent.
     */
    int fileCheckMode = 10;
    private String[] formatFilter = null;
    private String[] ignoreDirs = null;

    private boolean canSelectDir = false;

    File selectedFile;
    private TextView pathLabel;

    private String startPath;

    /**
     * When true, the start folder acts as the top of the tree: the "/" row leads to it, the path
     * label is shown relative to it, and the back key stops there.
     */
    private boolean keepRootPath = false;
    private boolean hideSongsDir = false;

    /**
     * Maps a folder path to the row position the user clicked in it, so the list can return to
     * that row when coming back up.
     */
    private HashMap scrollPositions = new HashMap();

    /**
     * Parent of the folder on screen. It is set only when the folder is not the top one, which is
     * the only case in which the back key uses it.
     */
    private String parentPath;

    EditText fileNameEdit;
    private LinearLayout createLayout, selectLayout;
    private InputMethodManager inputManager;

    private Button selectButton;

    private ArrayList rowData;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Setting the result before anything else means any exit without a selection returns
        // RESULT_CANCELED along with the original intent.
        setResult(RESULT_CANCELED, getIntent());
        setContentView(R.layout.dir_dialog);
        pathLabel = (TextView) findViewById(R.id.path);
        fileNameEdit = (EditText) findViewById(R.id.fdEditTextFile);

        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        selectButton = (Button) findViewById(R.id.fdButtonSelect);
        selectButton.setEnabled(false);
        selectButton.setOnClickListener(new DirDialogOkListener(this));

        Button newDirButton = (Button) findViewById(R.id.fdButtonNew);
        newDirButton.setOnClickListener(new CreateDirClickListener(this));

        selectionMode = getIntent().getIntExtra("SELECTION_MODE", 0);
        fileCheckMode = getIntent().getIntExtra("FILECHECK_MODE", 10);
        songPath = getIntent().getStringExtra("SONGPATH");

        formatFilter = getIntent().getStringArrayExtra("FORMAT_FILTER");
        ignoreDirs = getIntent().getStringArrayExtra("IGNORE_DIRS");
        canSelectDir = getIntent().getBooleanExtra("CAN_SELECT_DIR", false);
        keepRootPath = getIntent().getBooleanExtra("KEEP_ROOT_PATH", false);
        hideSongsDir = getIntent().getBooleanExtra("HIDE_SONGS_DIR", false);

        // In selection mode 1 the new-folder button is disabled and hidden. Zero-size layout
        // params stop it from taking any room in the button row.
        if (selectionMode == 1) {
            newDirButton.setEnabled(false);
            newDirButton.setVisibility(View.INVISIBLE);
            newDirButton.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0.0f));
        }

        selectLayout = (LinearLayout) findViewById(R.id.fdLinearLayoutSelect);
        createLayout = (LinearLayout) findViewById(R.id.fdLinearLayoutCreate);
        createLayout.setVisibility(View.GONE);

        Button cancelButton = (Button) findViewById(R.id.fdButtonCancel);
        cancelButton.setOnClickListener(new HideKeyboardClickListener(this));
        Button createButton = (Button) findViewById(R.id.fdButtonCreate);
        createButton.setOnClickListener(new ResultPathClickListener(this));

        startPath = getIntent().getStringExtra("START_PATH");
        startPath = (startPath != null) ? startPath : "/";
        // When folders may be chosen, the start folder is preselected, so Select works before the
        // user taps anything.
        if (canSelectDir) {
            selectedFile = new File(startPath);
            selectButton.setEnabled(true);
        }
        browse(startPath);
    }

    public Dialog createErrorDialog(File file) {
        return new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question)
                .setTitle(R.string.dir_dialog_err_filecheck_songreader_title)
                .setMessage(R.string.dir_dialog_err_filecheck_songreader)
                .setPositiveButton(R.string.alert_dialog_ok, new OverwriteConfirmListener(this, file))
                .setNegativeButton(R.string.alert_dialog_cancel, new OverwriteCancelListener(this))
                .create();
    }

    /**
     * Puts the chosen path into the launching intent under RESULT_PATH and returns that intent
     * with RESULT_OK.
     */
    void returnResult(String filePath) {
        getIntent().putExtra("RESULT_PATH", filePath);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private void browse(String path) {
        // A shorter target path means moving up. The scroll position saved for the target folder
        // is only restored in that case.
        boolean browseBack = (path.length() < this.currentPath.length());
        // The saved position is read before listDirectory changes currentPath. For example, after
        // clicking row 7 in /sdcard/music and entering /sdcard/music/a, going back to the shorter
        // /sdcard/music reselects row 7.
        Integer scrollPos = (Integer) scrollPositions.get(path);
        listDirectory(path);
        if (scrollPos != null && browseBack) {
            getListView().setSelection(scrollPos);
        }
    }

    final void listDirectory(String path) {

        this.currentPath = path;

        List item = new ArrayList();
        this.entryPaths = new ArrayList();
        rowData = new ArrayList();

        File f = new File(this.currentPath);
        File[] files = f.listFiles();

        // listFiles returns null for a non-folder or unreadable path. The listing then falls back
        // to the root, which also becomes the top folder kept in root-keeping mode.
        if (files == null) {
            this.currentPath = "/";
            startPath = this.currentPath;
            f = new File(this.currentPath);
            files = f.listFiles();
        }

        if (keepRootPath) {
            // The start folder is cut off the front of the label. With a start of /sdcard/songs,
            // the folder /sdcard/songs/rock shows as /rock, and the start folder itself shows as
            // an empty location.
            String displayPath = this.currentPath.substring(startPath.length());
            pathLabel.setText(getText(R.string.location) + ": " + displayPath);
        } else {
            pathLabel.setText(getText(R.string.location) + ": " + this.currentPath);
        }

        // Two navigation rows are added above the entries unless the list is at the top: "/"
        // always, or the start folder in root-keeping mode. The "/" row jumps to the top, and
        // "../" goes to the parent, which is also stored for the back key.
        if (!keepRootPath && !this.currentPath.equals("/") || keepRootPath && !this.currentPath.equals(startPath)) {
            item.add("/");
            addRow("/", R.drawable.ic_folder_open);
            if (keepRootPath) {
                this.entryPaths.add(startPath);
            } else {
                this.entryPaths.add("/");
            }
            item.add("../");
            entryPaths.add(f.getParent());
            addRow("../", R.drawable.ic_folder_open);
            this.parentPath = f.getParent();
        }

        // The TreeMaps sort folders and files by name separately, so all folders come before all
        // files. The name maps and path maps share keys, which keeps the displayed names and
        // entryPaths in the same order.
        TreeMap dirName2Name = new TreeMap();
        TreeMap dirName2Path = new TreeMap();
        TreeMap fileName2Name = new TreeMap();
        TreeMap fileName2Path = new TreeMap();

        for (File file : files) {
            if (file.isDirectory()) {
                boolean toList = true;
                boolean hasSongFile = false;
                // In hide mode, any folder that directly contains the song file named by
                // IntentKeys.SONG_FILE_NAME is left out of the list.
                if (hideSongsDir) {
                    File songFile = new File(file.getPath() + File.separator + IntentKeys.SONG_FILE_NAME);
                    hasSongFile = (songFile).exists();
                }

                if (hasSongFile) {
                    toList = false;
                }

                // Folder names are compared exactly and case-sensitively against the ignore list.
                if (ignoreDirs != null && ignoreDirs.length > 0) {
                    for (int j = 0; j < ignoreDirs.length; j++) {
                        if (ignoreDirs[j].equals(file.getName())) {
                            toList = false;
                        }
                    }
                }

                if (toList) {
                    String name = file.getName();
                    dirName2Name.put(name, name);
                    dirName2Path.put(name, file.getPath());
                }

            } else {
                String name = file.getName();
                String lcName = name.toLowerCase();
                // The filter is a case-insensitive suffix match. For example, the filter ".pdf"
                // keeps both song.pdf and Song.PDF. A null filter lists every file.
                if (formatFilter != null) {
                    boolean contains = false;
                    for (int i = 0; i < formatFilter.length; i++) {
                        if (lcName.endsWith(formatFilter[i].toLowerCase())) {
                            contains = true;
                            break;
                        }
                    }
                    if (contains) {
                        fileName2Name.put(name, name);
                        fileName2Path.put(name, file.getPath());
                    }
                } else {
                    fileName2Name.put(name, name);
                    fileName2Path.put(name, file.getPath());
                }
            }
        }
        item.addAll(dirName2Name.tailMap("").values());
        item.addAll(fileName2Name.tailMap("").values());
        this.entryPaths.addAll(dirName2Path.tailMap("").values());
        this.entryPaths.addAll(fileName2Path.tailMap("").values());

        SimpleAdapter fileList = new SimpleAdapter(this, rowData, R.layout.file_dialog_row, new String[]{"key",
                "image"}, new int[]{R.id.fdrowtext, R.id.fdrowimage});

        // The rows are added in the same order as entryPaths (navigation rows first, then folders,
        // then files), so a clicked position resolves to the matching path.
        for (Object dir : dirName2Name.tailMap("").values()) {
            addRow((String) dir, R.drawable.ic_folder_open);
        }
        for (Object file : fileName2Name.tailMap("").values()) {
            addRow((String) file, R.drawable.ic_file);
        }
        fileList.notifyDataSetChanged();

        setListAdapter(fileList);
    }

    private void addRow(String text, int ico) {
        HashMap m = new HashMap();
        m.put("key", text);
        m.put("image", ico);
        rowData.add(m);
    }

    /**
     * showSelectLayout disables Select first, so it is enabled again only for a readable folder
     * when folders may be chosen, or for any file. Before a readable folder is entered, the
     * current row position is saved under the current folder, for browse to restore on return.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File sel = new File((String) this.entryPaths.get(position));
        showSelectLayout(v);
        if (sel.isDirectory()) {
            selectButton.setEnabled(false);

            if (sel.canRead()) {
                scrollPositions.put(currentPath, position);

                browse((String) this.entryPaths.get(position));
                if (canSelectDir) {
                    selectedFile = sel;
                    v.setSelected(true);
                    selectButton.setEnabled(true);
                }
            } else {
                new AlertDialog.Builder(this).setIcon(R.drawable.ic_exclamation)
                        .setTitle("[" + sel.getName() + "] " + getText(R.string.cant_read_folder)).setPositiveButton("OK", new NoOpClickListener(this)).show();
            }

        } else {
            selectedFile = sel;
            v.setSelected(true);
            selectButton.setEnabled(true);
        }
    }

    /* (non-Javadoc)
       * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
       */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key first closes the create-folder panel if it is open. Otherwise it moves up
        // one level, and only at the top folder does it fall through to the default handling,
        // which leaves the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            selectButton.setEnabled(false);
            if (createLayout.getVisibility() == View.VISIBLE) {
                createLayout.setVisibility(View.GONE);
                selectLayout.setVisibility(View.VISIBLE);
                handled = true;
            } else {
                if (keepRootPath && currentPath.equals(startPath) || !keepRootPath && currentPath.equals("/")) {
                    handled = super.onKeyDown(keyCode, event);
                } else {
                    browse(this.parentPath);
                    handled = true;
                }
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * The two layout toggles swap which panel is visible, hide the soft keyboard and disable
     * Select, so that after either swap the user must pick an entry again.
     */
    void showCreateLayout(View v) {
        createLayout.setVisibility(View.VISIBLE);
        selectLayout.setVisibility(View.GONE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        selectButton.setEnabled(false);
    }

    void showSelectLayout(View v) {
        createLayout.setVisibility(View.GONE);
        selectLayout.setVisibility(View.VISIBLE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        selectButton.setEnabled(false);
    }
}
