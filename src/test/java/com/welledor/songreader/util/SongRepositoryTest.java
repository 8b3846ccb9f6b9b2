/*
 * Checks SongRepository against the example songs copied under the root song folder before each
 * test. It covers folder and song listings with per-folder counts, search, CamelCase folder names,
 * and export and import of .srz share archives. Each test adds folders, copies or saves under that
 * root, so its later steps rest on what its earlier steps wrote.
 */
package com.welledor.songreader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welledor.songreader.model.Song;
import com.welledor.songreader.model.SongFileEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The rules the song library rests on: folder listing and counts, search, CamelCase names, share archives. */
@RunWith(RobolectricTestRunner.class)
public class SongRepositoryTest {

    private final SongRepository repo = new SongRepository();
    private final File root = SongRepository.getRootSongFolder();

    @Before
    public void examples() throws Exception {
        repo.copyExampleSongs(RuntimeEnvironment.getApplication());
    }

    private static List<String> folders(List entries) {
        List<String> out = new ArrayList<String>();
        for (Object o : entries) {
            SongFileEntry e = (SongFileEntry) o;
            // Each entry prints as name:state, where state is the song count the listing reports
            // for that folder.
            out.add(e.getName() + ":" + e.getState());
        }
        return out;
    }

    private static List<String> titles(List songs) {
        List<String> out = new ArrayList<String>();
        for (Object o : songs) {
            out.add(((Song) o).getTitle());
        }
        return out;
    }

    @Test
    public void foldersAreCountedOneLevelDeepAndSongsAreListedWhereTheyLie() throws Exception {
        File examples = new File(root, "examples");
        // a song one level further down, a song at the root, a folder that is no song, and the share folder
        org.apache.commons.io.FileUtils.copyDirectory(new File(examples, "Invention1"), new File(examples, "deeper/Copy"));
        org.apache.commons.io.FileUtils.copyDirectory(new File(examples, "ForElise"), new File(root, "ForElise"));
        assertTrue(new File(root, "notASong").mkdirs() && new File(root, "_share").mkdirs());

        // At the root only examples and notASong are listed as folders, since ForElise is a song
        // and _share is left out; examples counts its own 2 songs, not the deeper copy.
        List<String> top = folders(repo.listSongFolders(null));
        assertEquals(2, top.size());
        assertTrue(top.toString(), top.containsAll(List.of("examples:2", "notASong:0")));
        assertEquals(List.of("For Elise"), titles(repo.listSongs(null)));

        // Inside a folder the list starts with ".." at 0, then deeper with the one song directly
        // inside it.
        assertEquals(List.of("..:0", "deeper:1"), folders(repo.listSongFolders(examples)));
        List<String> inExamples = titles(repo.listSongs(examples));
        assertTrue(inExamples.containsAll(List.of("Invention 1", "For Elise")) && inExamples.size() == 2);

        assertFalse("a folder holding songs has subfolders", repo.hasNoSubdirectories(examples));
        assertTrue(repo.hasNoSubdirectories(new File(root, "notASong")));

        // search walks every level, ignoring case
        assertEquals(2, repo.searchSongs("ELISE").size());
        assertEquals(List.of("Invention 1", "Invention 1"), titles(repo.searchSongs("invention")));
    }

    @Test
    public void folderNamesAreCamelCase() {
        assertEquals("ForElise", SongRepository.toCamelCase("For Elise"));
        // Spaces and punctuation are dropped and each word starts uppercase, so "moonlight sonata,
        // op. 27" gives MoonlightSonataOp27; INVENTION becomes Invention while KV stays as
        // written.
        assertEquals("MoonlightSonataOp27", SongRepository.toCamelCase("moonlight sonata, op. 27"));
        assertEquals("Invention1", SongRepository.toCamelCase("  INVENTION--1 "));
        assertEquals("MozartKV331", SongRepository.toCamelCase("mozart KV 331"));
    }

    @Test
    public void shareArchiveRoundTripsIntoAFolderNamedAfterTheTitle() throws Exception {
        Song elise = repo.loadSongFromDirectory(new File(root, "examples/ForElise").getPath());
        // The archive is named after the CamelCase title and lands in _share under the root.
        File srz = SongRepository.exportSongToShare(elise);
        assertEquals(new File(root, "_share/ForElise.srz"), srz);

        File target = new File(root, "imported");
        // Import unpacks into a subfolder of target named after the title; the song loads back
        // with the same title and page count, and page 4's image exists.
        SongRepository.importSongArchive(target, srz);
        Song back = repo.loadSongFromDirectory(new File(target, "ForElise").getPath());
        assertEquals("For Elise", back.getTitle());
        assertEquals(elise.getLineCount(), back.getLineCount());
        assertTrue(back.getLine(4).getFile().isFile());

        // with song.xml only below the archive root, the folder takes the archive's own name
        File bare = new File(root, "_share/Bare Pages.srz");
        // The zip of examples has its song.xml files only in subfolders, so the folder name falls
        // back to the archive's file name without .srz.
        ZipUtil.zipDirectory(new File(root, "examples"), bare);
        assertEquals(new File(target, "Bare Pages"), SongRepository.getShareFile(bare, target));
    }

    @Test
    public void aTakenOrEmptyFolderNameKeepsTheSongInItsFolder() throws Exception {
        File elise = new File(root, "examples/ForElise");
        Song song = repo.loadSongFromDirectory(elise.getPath());
        for (String title : new String[] {"Invention 1", "?!"}) {
            song.setTitle(title);
            // "Invention 1" maps to the taken Invention1 and "?!" to an empty CamelCase name, so
            // the song keeps its folder path and only the stored title changes.
            assertEquals(title, elise.getPath(), repo.saveOrRemoveSong(song, ""));
            assertEquals(title, repo.loadSongFromDirectory(elise.getPath()).getTitle());
        }
        // Saving under the taken name leaves Invention1 untouched, still with 2 pages.
        assertEquals("the other song stays whole", 2,
                repo.loadSongFromDirectory(new File(root, "examples/Invention1").getPath()).getLineCount());

        // titled "?!", the song is shared and imported under its folder's name
        File srz = SongRepository.exportSongToShare(song);
        // With an empty CamelCase title, both the archive name and the import folder fall back to
        // the song's folder name, ForElise.
        assertEquals(new File(root, "_share/ForElise.srz"), srz);
        assertEquals(new File(root, "jazz/ForElise"), SongRepository.getShareFile(srz, new File(root, "jazz")));
    }
}
