/*
 * Packs a song folder into a zip and unpacks a zip into a folder. zipDirectory walks every file
 * below the folder through commons-io and stores each under its path relative to the folder with
 * '/' separators, so the archive carries no absolute paths and no empty directories. unzip
 * recreates each entry below the target folder, creating parent folders as it goes, and throws
 * IOException when the archive yields no entry at all. Every stream is closed in a finally block,
 * so a failure in the middle of a copy still releases the files.
 */
package com.welledor.songreader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Song archives: a zip of the song folder's files, named relative to the folder.
 */
public class ZipUtil {

    public static void zipDirectory(File directory, File zip) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            // The trailing separator lets substring(root.length()) drop the folder and its
            // separator: with root /songs/a/ the file /songs/a/p/x.jpg becomes entry p/x.jpg.
            String root = directory.getAbsolutePath() + File.separator;
            // Null extensions lists files of every kind and true descends into subfolders; folders
            // themselves are not listed, so each entry is a file.
            for (File file : org.apache.commons.io.FileUtils.listFiles(directory, null, true)) {
                out.putNextEntry(new ZipEntry(file.getAbsolutePath().substring(root.length()).replace(File.separatorChar, '/')));
                InputStream in = new FileInputStream(file);
                try {
                    IOUtils.copy(in, out);
                } finally {
                    in.close();
                }
                // Each entry is closed before the next putNextEntry.
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }

    public static void unzip(File zip, File targetDirectory) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            int entries = 0;
            // ZipInputStream yields only the current entry's bytes until the next getNextEntry, so
            // each copy below writes exactly one file.
            while ((entry = in.getNextEntry()) != null) {
                entries++;
                File file = new File(targetDirectory, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made for every file, since an archive need not hold separate
                // directory entries before its files.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    IOUtils.copy(in, out);
                } finally {
                    out.close();
                }
            }
            // A stream from which getNextEntry yields nothing, such as an empty file, ends in an
            // IOException instead of unpacking nothing in silence.
            if (entries == 0) {
                throw new IOException(zip.getName() + " holds no zip entry");
            }
        } finally {
            in.close();
        }
    }
}
