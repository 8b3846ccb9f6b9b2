/*
 * Wraps Apache Commons IO calls and a few java.io.File helpers in one place for copying, moving,
 * writing and deleting song files. The IO methods pass their exceptions on to the caller, and
 * findHighestFileNumber returns the largest number already used in a folder.
 */
package com.welledor.songreader.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File and folder work of the song repository.
 */
public class FileUtils {

    /**
     * @return the highest number N of the files named prefix_N.ext in the folder, or 0 if none or the
     *         folder is missing (a new song's empty folder is removed on pause, before its first page arrives)
     */
    public static int findHighestFileNumber(File folder, String prefix) {
        int highest = 0;
        // Quoting keeps characters such as '.' in the prefix literal. A name must be the prefix,
        // an underscore, digits, a dot and any extension, so songPage_3.jpg and songPage_12.png
        // give 12, while songPage_x.jpg and songPage_2 are skipped.
        Pattern pattern = Pattern.compile(Pattern.quote(prefix) + "_(\\d+)\\..*");
        // The prefix filter narrows the list first; listFiles returns null for a missing folder,
        // and the loop turns that into an empty array.
        File[] files = folder.listFiles(new PrefixFilter(prefix));
        for (File file : files != null ? files : new File[0]) {
            Matcher matcher = pattern.matcher(file.getName());
            if (matcher.matches()) {
                // A digit run too long for an int makes parseInt throw NumberFormatException.
                highest = Math.max(highest, Integer.parseInt(matcher.group(1)));
            }
        }
        return highest;
    }

    public static void copyFile(File src, File dst) throws IOException {
        org.apache.commons.io.FileUtils.copyFile(src, dst);
    }

    public static void moveFile(File src, File dst) throws IOException {
        org.apache.commons.io.FileUtils.moveFile(src, dst);
    }

    public static void writeStringToFile(File file, String text) throws IOException {
        // The text is always written as UTF-8 and replaces any earlier content.
        org.apache.commons.io.FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
    }

    public static void deleteDirectory(File directory) throws IOException {
        org.apache.commons.io.FileUtils.deleteDirectory(directory);
    }

    public static void renameDirectory(File src, File dst) throws IOException {
        // Commons IO refuses the move if the destination already exists.
        org.apache.commons.io.FileUtils.moveDirectory(src, dst);
    }

    public static void moveDirectory(File src, File targetParent, boolean createTarget) throws IOException {
        // The source folder ends up inside targetParent under its own name; createTarget lets the
        // parent be made if it is missing.
        org.apache.commons.io.FileUtils.moveDirectoryToDirectory(src, targetParent, createTarget);
    }

    /**
     * @return true only if the directory did not exist and was created
     */
    public static boolean createDirectory(String path) {
        // mkdirs also creates missing parents and returns false if the folder was already there.
        return new File(path).mkdirs();
    }

    public static void createFile(String folderPath, String name) throws IOException {
        new File(folderPath, name).createNewFile();
    }

    public static String stripExtension(String name) {
        // lastIndexOf keeps earlier dots, so "page.v2.jpg" gives "page.v2", and a name with no dot
        // comes back unchanged.
        int dot = name.lastIndexOf('.');
        return dot > -1 ? name.substring(0, dot) : name;
    }
}
