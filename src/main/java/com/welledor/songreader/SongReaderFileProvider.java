/*
 * Content provider that answers every URI with the single MIME type application/srz and supports
 * nothing else: queries and inserts return null, while deletes and updates report zero rows.
 */
package com.welledor.songreader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.welledor.songreader.util.Logger;

import java.io.FileNotFoundException;

public class SongReaderFileProvider extends ContentProvider {
    private String TAG = "SongReaderFileProvider";

    @Override
    public boolean onCreate() {
        Logger.logDebug(TAG, "onCreate");
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.logDebug(TAG, "QUERY");
        return null;
    }

    @Override
    public String getType(Uri uri) {
        Logger.logDebug(TAG, "GET TYPE");
        return "application/srz";
    }

    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        // mimeTypeFilter is not applied; the same one-element array is returned for any filter.
        return new String[]{"application/srz"};
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Logger.logDebug(TAG, "openFile:" + uri);
        // The base ContentProvider.openFile throws FileNotFoundException, so opening a file here
        // fails after the URI is logged.
        return super.openFile(uri, mode);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
