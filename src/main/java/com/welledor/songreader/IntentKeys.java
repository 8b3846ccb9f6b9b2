/*
 * Holds string constants only, so screens that write and read the same extra or file agree on one
 * spelling; nothing here is computed.
 */
package com.welledor.songreader;

/**
 * Names shared by the screens: intent extras, file names and the song folder layout.
 */
public class IntentKeys {
    public static final String CAPTURE_FILE_NAME = "songreader_capture.jpg";
    public static final String ROOT_DIR_NAME = "SongReader";
    public static final String PAGE_FILE_PREFIX = "songPage";
    public static final String SONG_FILE_NAME = "song.xml";
    public static final String EXTRA_PAGE_INDEX = "PAGE_INDEX";
}
