/*
 * For File.listFiles: keeps the entries that are directories and drops all plain files.
 */
package com.welledor.songreader.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts directories only.
 */
public class DirectoryOnlyFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.isDirectory();
    }
}
