/*
 * A case-sensitive name test: with the prefix songPage it accepts songPage_1.jpg but rejects
 * SongPage_1.jpg and mysongPage_1.jpg.
 */
package com.welledor.songreader.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose names start with the prefix.
 */
public class PrefixFilter implements FilenameFilter {

    private String prefix;

    public PrefixFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(prefix);
    }
}
