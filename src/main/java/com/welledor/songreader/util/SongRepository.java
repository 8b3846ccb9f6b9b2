package com.welledor.songreader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Xml;

import com.welledor.songreader.IntentKeys;
import com.welledor.songreader.R;
import com.welledor.songreader.SongReaderApplication;
import com.welledor.songreader.model.InvalidSongException;
import com.welledor.songreader.model.PageMarker;
import com.welledor.songreader.model.PageRegion;
import com.welledor.songreader.model.Song;
import com.welledor.songreader.model.SongFileEntry;
import com.welledor.songreader.model.SongPage;
import com.welledor.songreader.scanner.DetectedRegion;
import com.welledor.songreader.scanner.SpaceFinder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SongRepository {

	// load the OpenCV native libraries
	static {
		// This loads the OpenCV native libraries once, on class load, before findFragments builds
		// any Mat.
		OpenCVLoader.initDebug();
	}

	public Song newSong() {
		Song song = new Song();
		File songDirectory = createSongDirectoryInRoot();
		song.setFolder(songDirectory);

		return song;
	}

	public static String getRootSongPath() {
		String songDirectoryString = "";
		String state = Environment.getExternalStorageState();

		// External storage is used only while mounted; otherwise the app's private files directory
		// is used. Paths returned by different calls can therefore point to different places.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String extDir = Environment.getExternalStorageDirectory().toString();
			songDirectoryString = extDir + File.separator + IntentKeys.ROOT_DIR_NAME;
		} else {
			// Load another directory, probably local memory
			Context ctx = SongReaderApplication.getAppContext();
			songDirectoryString = ctx.getFilesDir() + File.separator + IntentKeys.ROOT_DIR_NAME;
		}

		Logger.logDebug("SongBuilder", "rootSongDir:" + songDirectoryString);

		return songDirectoryString;
	}

	public static File getRootSongFolder() {
		return new File(getRootSongPath());
	}

	public File createSongDirectoryInRoot() {
		return createSongDirectory(getRootSongPath());
	}

	/**
	 * Create a new numbered song directory (0001, 0002, ...) for a new song, using the first one that is missing or
	 * empty.
	 */
	public File createSongDirectory(String rootSongPath) {
		File rootFolder = new File(rootSongPath);
		rootFolder.mkdirs();// make sure it exists

		// The first folder that is missing or empty is reused. For example, if 0001 and 0002 hold
		// files and 0003 does not exist, 0003 is returned.
		int songId = 1;
		String songFolderName = NumberUtil.padWithZeros(songId, 4);
		File newSongDirectory = new File(rootSongPath + File.separator + songFolderName);
		while (true) {
			if (newSongDirectory.exists() && newSongDirectory.list().length > 0) {
				songId++;
				songFolderName = NumberUtil.padWithZeros(songId, 4);
				newSongDirectory = new File(rootSongPath + File.separator + songFolderName);
			} else {
				break;
			}
		}

		Logger.logDebug("SongBuilder", "newSongDirectory:" + newSongDirectory + ", created");
		newSongDirectory.mkdirs();// create the directory;

		return newSongDirectory;
	}

	public File nextPageFile(File songFolder) {
		String directPath = songFolder.getPath();
		// The number is one past the highest existing page number, so gaps are not refilled. If
		// the highest is 3, the new file is "<prefix>_0004.jpg".
		int next = FileUtils.findHighestFileNumber(songFolder, IntentKeys.PAGE_FILE_PREFIX) + 1;
		Logger.logDebug("SongBuilder", "next id:" + next);
		String idText = NumberUtil.padWithZeros(next, 4);
		return new File(directPath + File.separator + IntentKeys.PAGE_FILE_PREFIX + "_" + idText + ".jpg");
	}

	public void addPageImage(Song aSong, File imageToCopy, boolean separateDataCopy) throws IOException {
		File songPageImageFile = nextPageFile(aSong.getFolder());
		// The page is appended to the song only after the copy or move returns without an
		// exception.
		if (separateDataCopy) {
			FileUtils.copyFile(imageToCopy, songPageImageFile);
		} else {
			FileUtils.moveFile(imageToCopy, songPageImageFile);
		}

		aSong.addLine(songPageImageFile);
	}

	// ////////////////////////////////////////////////////////////////
	// Save song XML
	// ////////////////////////////////////////////////////////////////
	/**
	 * Save the xml for the song
	 * @param aSong
	 */
	public static void saveSongXml(Song aSong) {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			xmlSerializer.setOutput(writer);

			// The whole document is built in memory first. The file is written only after
			// endDocument succeeds, so a serializer failure leaves the existing song.xml
			// untouched.
			xmlSerializer.startDocument("UTF-8", true);

			xmlSerializer.startTag("", "song");

			xmlSerializer.startTag("", "name");
			// The attribute names must stay paired with loadSong.
			xmlSerializer.attribute("", "tempo", aSong.getTempo() + "");
			xmlSerializer.attribute("", "zoom", aSong.getZoomPercent() + "");
			xmlSerializer.text(aSong.getTitle());
			xmlSerializer.endTag("", "name");

			for (SongPage songPage : aSong.getLines()) {
				xmlSerializer.startTag("", "page");

				xmlSerializer.startTag("", "filename");
				xmlSerializer.attribute("", "width", songPage.getWidth() + "");
				xmlSerializer.attribute("", "height", songPage.getHeight() + "");
				xmlSerializer.text(songPage.getFile().getName());
				xmlSerializer.endTag("", "filename");

				xmlSerializer.startTag("", "fragments");

				// <fragment startx="27" starty="825" endx="2175" endy="1280"
				// />
				for (PageRegion fragment : songPage.getRegions()) {
					xmlSerializer.startTag("", "fragment");
					xmlSerializer.attribute("", "startx", fragment.getLeft() + "");
					xmlSerializer.attribute("", "starty", fragment.getTop() + "");
					xmlSerializer.attribute("", "endx", fragment.getRight() + "");
					xmlSerializer.attribute("", "endy", fragment.getBottom() + "");
					xmlSerializer.endTag("", "fragment");

					// <repetitions>
					// <repetition type="0" posfromx="0.0" postox="0.0"
					// end_id="0" name="..." />
					// </repetitions>
					if (fragment.hasMarkers()) {
						// The repetitions element is written after the fragment's end tag, as a
						// sibling. loadSong attaches each repetition to the most recently read
						// fragment, so this order must be kept.
						xmlSerializer.startTag("", "repetitions");
						for (PageMarker regionMarker : fragment.getMarkers()) {
							xmlSerializer.startTag("", "repetition");
							xmlSerializer.attribute("", "type", regionMarker.getType() + "");
							// "posfromx" carries the marker X and "postox" carries its Y. loadSong
							// reads them back the same way.
							xmlSerializer.attribute("", "posfromx", regionMarker.getX() + "");
							xmlSerializer.attribute("", "postox", regionMarker.getY() + "");
							xmlSerializer.attribute("", "end_id", regionMarker.getId() + "");

							// The name attribute is written only when text is set. On load, a
							// marker without it keeps whatever text PageMarker starts with.
							if (regionMarker.getText() != null) {
								xmlSerializer.attribute("", "name", regionMarker.getText() + "");
							}

							xmlSerializer.endTag("", "repetition");
						}
						xmlSerializer.endTag("", "repetitions");
					}
				}

				xmlSerializer.endTag("", "fragments");
				xmlSerializer.endTag("", "page");
			}

			xmlSerializer.endTag("", "song");
			xmlSerializer.endDocument();

			// now save
			String songPath = aSong.getFolder().getPath() + File.separator + IntentKeys.SONG_FILE_NAME;
			Logger.logDebug("SongBuilder", "saveSong>" + songPath + ", data:" + writer.toString());

			// write the original song file to the file system.
			FileUtils.writeStringToFile(new File(songPath), writer.toString());
			// keep the song images out of the media scanner
			createNoMediaFile(aSong.getFolderPath());
		} catch (Exception e) {
			// Any failure, including the .nomedia step, surfaces as an unchecked exception.
			throw new RuntimeException(e);
		}

	}

	// ////////////////////////////////////////////////////////////////
	// Load song XML
	// ////////////////////////////////////////////////////////////////
	public static String readSongXml(String songPath) {
		File configFile = new File(songPath + File.separator + IntentKeys.SONG_FILE_NAME);
		StringBuilder text = new StringBuilder();

		try {
			if (configFile.exists()) {
				BufferedReader br = new BufferedReader(new FileReader(configFile));
				String line;

				// Lines are joined without separators.
				while ((line = br.readLine()) != null) {
					text.append(line);
				}

				br.close();
			}
		} catch (IOException e) {
			// On an I/O error the error text is returned in place of XML. A missing file gives "".
			text.append(e.toString() + ", path:" + songPath);
		}

		return text.toString();
	}

	/**
	 * Load the song up based on the configuration file (song.xml)
	 */
	public static Song loadSong(File songXmlFile) throws InvalidSongException {
		XmlPullParser parser = Xml.newPullParser();
		Song song = null;
		FileInputStream in = null;

		try {
			// A missing path, or a path that is a directory, is reported as an invalid song, which
			// listSongs skips. XML or I/O errors are instead rethrown unchecked.
			if (songXmlFile == null || !songXmlFile.exists() || !songXmlFile.isFile()) {
				throw new InvalidSongException(songXmlFile);
			}

			Logger.logDebug("SongBuilder", "loadSong from:" + songXmlFile.toString());

			in = new FileInputStream(songXmlFile);
			parser.setInput(in, null);

			int eventType = parser.getEventType();
			SongPage currentSongPage = null;
			PageRegion currentRegion = null;
			ArrayList<PageRegion> pageRegions = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				// The song object is created at the document start. All later tags assume it
				// exists.
				case XmlPullParser.START_DOCUMENT:
					song = new Song();
					break;

				case XmlPullParser.START_TAG:
					String name = parser.getName();

					if (name.equalsIgnoreCase("song")) {
						// top level element
					} else if (name.equalsIgnoreCase("name")) {
						// Unparseable numeric attributes fall back to 0 rather than failing the
						// load.
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attrName = parser.getAttributeName(i);

							// The attribute names mirror saveSongXml, so renaming either side
							// breaks existing song files.
							if ("tempo".equalsIgnoreCase(attrName)) {
								song.setTempo(NumberUtil.parseFloatOrDefault(parser.getAttributeValue(i), 0f));
							} else if ("zoom".equalsIgnoreCase(attrName)) {
								song.setZoomPercent(NumberUtil.parseFloatOrDefault(parser.getAttributeValue(i), 0f));
							}
						}

						song.setFolder(songXmlFile.getParentFile());
						// nextText also consumes the closing name tag, so it must come after the
						// attribute loop.
						song.setTitle(parser.nextText());
					} else if (name.equalsIgnoreCase("page")) {
						// Each page starts a fresh region list, so regions never carry over from
						// the previous page.
						pageRegions = new ArrayList<PageRegion>();
					} else if (name.equalsIgnoreCase("filename")) {
						String text = parser.nextText();
						Logger.logDebug("SongBuilder", "addSongPage:" + songXmlFile.getParentFile() + File.separator
								+ text);

						File pageFile = new File(songXmlFile.getParentFile() + File.separator + text);
						// Canonical paths resolve ".." and symbolic links, so a file name in
						// song.xml that points outside the song folder makes the whole song
						// invalid instead of being added as a page.
						if (!isInsideFolder(songXmlFile.getParentFile(), pageFile)) {
							throw new InvalidSongException(songXmlFile);
						}

						currentSongPage = song.addLine(pageFile);
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attrName = parser.getAttributeName(i);

							if ("width".equalsIgnoreCase(attrName)) {
								currentSongPage.setWidth(NumberUtil.parseIntOrDefault(parser.getAttributeValue(i), 0));
							} else if ("height".equalsIgnoreCase(attrName)) {
								currentSongPage.setHeight(NumberUtil.parseIntOrDefault(parser.getAttributeValue(i), 0));
							}
						}
					} else if (name.equalsIgnoreCase("fragment")) {
						currentRegion = new PageRegion();

						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attrName = parser.getAttributeName(i);

							if ("startx".equalsIgnoreCase(attrName)) {
								currentRegion.setLeft(NumberUtil.parseFloatOrDefault(parser.getAttributeValue(i), 0f));
							} else if ("starty".equalsIgnoreCase(attrName)) {
								currentRegion.setTop(NumberUtil.parseFloatOrDefault(parser.getAttributeValue(i), 0f));
							} else if ("endx".equalsIgnoreCase(attrName)) {
								currentRegion.setRight(NumberUtil.parseFloatOrDefault(parser.getAttributeValue(i), 0f));
							} else if ("endy".equalsIgnoreCase(attrName)) {
								currentRegion.setBottom(NumberUtil.parseFloatOrDefault(parser.getAttributeValue(i), 0f));
							}
						}

						pageRegions.add(currentRegion);
					} else if (name.equalsIgnoreCase("repetitions")) {
						// container element only
					} else if (name.equalsIgnoreCase("repetition")) {
						PageMarker pageMarker = new PageMarker();

						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attrName = parser.getAttributeName(i);

							if ("posfromx".equalsIgnoreCase(attrName)) {
								pageMarker.setX(NumberUtil.parseFloatOrDefault(parser.getAttributeValue(i), 0f));
							} else if ("postox".equalsIgnoreCase(attrName)) {
								pageMarker.setY(NumberUtil.parseFloatOrDefault(parser.getAttributeValue(i), 0f));
							} else if ("type".equalsIgnoreCase(attrName)) {
								pageMarker.setType(NumberUtil.parseIntOrDefault(parser.getAttributeValue(i), 0));
							} else if ("end_id".equalsIgnoreCase(attrName)) {
								pageMarker.setId(NumberUtil.parseIntOrDefault(parser.getAttributeValue(i), 0));
							} else if ("name".equalsIgnoreCase(attrName)) {
								pageMarker.setText(parser.getAttributeValue(i));
							}
						}

						// A repetition always belongs to the last fragment started. This relies on
						// saveSongXml writing repetitions right after their fragment.
						currentRegion.addMarker(pageMarker);
					}
					break;

				case XmlPullParser.END_TAG:
					// Regions are collected for the whole page and attached only when the
					// fragments element closes. A page without a fragments element keeps no
					// regions from this file.
					if ("fragments".equalsIgnoreCase(parser.getName())) {
						currentSongPage.setRegions(pageRegions);
					}

					break;
				}

				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			Logger.logInfo("SongBuilder loadSong", e.toString());
			throw new RuntimeException(e);
		} catch (IOException e) {
			Logger.logInfo("SongBuilder loadSong", e.toString());
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(in);
		}

		if (song == null) {
			Logger.logInfo("SongBuilder", "Can't load song from " + songXmlFile.getPath());
		}

		return song;
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The separator is appended so that a sibling folder sharing a prefix does not count as
		// inside. For example, "0001x/a.jpg" is not inside "0001".
		return filePath.startsWith(folderPath + File.separator);
	}

	public Song loadSongFromDirectory(String aSongDirectoryPath) throws InvalidSongException {
		String songPath = aSongDirectoryPath + File.separator + IntentKeys.SONG_FILE_NAME;
		Logger.logDebug("SongBuilder", "try to load song:" + songPath);

		return loadSong(new File(songPath));
	}

	// ////////////////////////////////////////////////////////////////
	// Helpers for song
	// ////////////////////////////////////////////////////////////////

	/**
	 * Removes blank regions (zero width or height) and returns the numbers of the pages they were on, comma
	 * separated.
	 */
	public String removeBlankFragments(Song song) {
		StringBuilder affectedPages = new StringBuilder();
		int pageNumber = 0;

		for (SongPage songPage : song.getLines()) {
			List<PageRegion> pageRegions = songPage.getRegions();
			pageNumber++;

			// The loop walks backwards so that removing index i does not shift the regions still
			// to be visited.
			for (int i = pageRegions.size() - 1; i >= 0; i--) {
				PageRegion pageRegion = pageRegions.get(i);

				// Each region is clamped to the page size first, so a region lying wholly outside
				// the page ends up with zero width or height and is removed.
				pageRegion.clampToBounds(songPage.getWidth(), songPage.getHeight());

				if (pageRegion.getWidth() <= 0 || pageRegion.getHeight() <= 0) {
					pageRegions.remove(i);

					// keep track of whose pages have fragments that have been
					// removed.
					if (affectedPages.indexOf(pageNumber + "") == -1) {
						affectedPages.append(pageNumber).append(", ");
					}

					Logger.logDebug("SongBuilder",
							"removing blank fragment as it cause, IllegalArgumentException: width/height must be > 0:"
									+ i + ", fragment:" + pageRegion);
				}

				Logger.logDebug("SongBuilder", "Fragment to be played:" + pageRegion.toString());
			}
		}

		// This drops the trailing ", ". For example, removals on pages 2 and 5 give "2, 5".
		if (affectedPages.length() > 0) {
			affectedPages.delete(affectedPages.length() - 2, affectedPages.length());
		}

		return affectedPages.toString();
	}

	/**
	 * Get all songs in a folder, exclude sub directories
	 * @return
	 */
	public List listSongs(File selectedFolder) {
		if (selectedFolder == null) {
			selectedFolder = getRootSongFolder();
		}

		List result = new ArrayList();
		Logger.logDebug("SongBuilder", "getSongs from directory:" + selectedFolder.toString());

		if (selectedFolder.exists()) {
			if (selectedFolder.isDirectory()) {
				File[] directories = selectedFolder.listFiles(new DirectoryOnlyFilter());

				if (directories != null && directories.length > 0) {
					for (int i = 0; i < directories.length; i++) {
						File directory = directories[i];
						Logger.logDebug("SongBuilder", "getSong from directory:" + directory.toString());

						try {
							// Only direct subfolders are loaded. Folders that are not valid songs
							// are skipped silently.
							result.add(loadSongFromDirectory(directory.getAbsolutePath()));
						} catch (InvalidSongException e) {
							Logger.logDebug("SongBuilder", "not valid song(skipping):" + directory);
						}
					}
				} else {
					Logger.logDebug("SongBuilder", "directory count:0");
				}
			}

		}

		Logger.logDebug("SongBuilder", "getSongs:" + result.size());

		return result;
	}

	public List listSongFolders(File selectedFolder) {
		if (selectedFolder == null) {
			selectedFolder = getRootSongFolder();
		}

		List result = new ArrayList();
		Logger.logDebug("SongBuilder", "getSongsDirectories:" + selectedFolder.toString());

		// The ".." entry is added for every folder except the root itself. The comparison is
		// against the exact root path string.
		if (selectedFolder != null && !selectedFolder.toString().equals(getRootSongPath())) {
			result.add(new SongFileEntry(selectedFolder, ".."));
		}

		if (selectedFolder.exists()) {
			if (selectedFolder.isDirectory()) {
				File[] directories = selectedFolder.listFiles(new DirectoryOnlyFilter());

				if (directories != null && directories.length > 0) {
					for (int i = 0; i < directories.length; i++) {
						File directory = directories[i];
						Logger.logDebug("SongBuilder", "getSong from directory:" + directory.toString());

						// "_share" holds exported archives, not songs.
						if (directory.getName().equals("_share")) {
							continue;
						}

						// exclude directories that actually have a song in
						// there already, we need to show only categories/folders
						File songXmlFile = new File(directory.toString() + File.separator + IntentKeys.SONG_FILE_NAME);
						// A folder that is itself a song is not a category and is skipped.
						if (songXmlFile.exists()) {
							continue;
						}

						// Only immediate subfolders containing song.xml are counted, not deeper
						// ones.
						File[] subDirectories = directory.listFiles(new DirectoryOnlyFilter());
						int songCount = 0;

						for (int j = 0; j < subDirectories.length; j++) {
							File subDir = subDirectories[j];

							songXmlFile = new File(subDir.toString() + File.separator + IntentKeys.SONG_FILE_NAME);
							if (songXmlFile.exists()) {
								songCount++;
							}
						}

						// create an entry for the folder with its song count
						SongFileEntry folder = new SongFileEntry(directory);
						// The entry's state carries the number of songs in the folder.
						folder.setState(songCount);

						result.add(folder);
					}
				} else {
					Logger.logDebug("SongBuilder", "directory count:0");
				}
			}

		}

		Logger.logDebug("SongBuilder", "getSongs:" + result.size());
		return result;
	}

	// /////////////////////////////////////////////////////
	// Song 'server'-ish stuff
	// /////////////////////////////////////////////////////
	/**
	 * removes a song page from the actual disk.
	 * @param aSong
	 * @param songPageIndex
	 */
	public Song removeSongPage(Song aSong, int songPageIndex) {
		if (songPageIndex < aSong.getLineCount()) {
			SongPage songPage = aSong.getLine(songPageIndex);
			Logger.logDebug("SongBuilder", "remove song page:" + songPage.getFile());

			// The page leaves the list only if its file was actually deleted, so the list and the
			// disk stay in step.
			if (songPage.getFile().delete()) {
				aSong.getLines().remove(songPageIndex);
			}
		} else {
			Logger.logInfo("SongBuilder", "removeSongPage: " + songPageIndex + ", can't be removed as there is only "
					+ aSong.getLineCount() + " pages");
		}

		return aSong;
	}

	/**
	 * Delete an existing song directory, Currently set for all pages and songXml to be removed.
	 * @param existingDir
	 * @throws IOException
	 */
	public void deleteSongDirectory(File existingDir) throws IOException {
		FileUtils.deleteDirectory(existingDir);
	}

	public CharSequence[] listSongPaths(String directoryPath) {
		ArrayList<String> result = new ArrayList<String>();
		Logger.logDebug("SongBuilder", "list song directory:" + directoryPath);

		File parentDirectory = new File(directoryPath);
		File[] directories = parentDirectory.listFiles(new DirectoryOnlyFilter());

		if (directories != null && directories.length > 0) {
			for (int i = 0; i < directories.length; i++) {
				File songDirectory = directories[i];

				String songFilePath = songDirectory.getAbsolutePath() + File.separator + IntentKeys.SONG_FILE_NAME;
				File songXml = new File(songFilePath);

				if (!songXml.exists()) { // this is just a directory, subdir
					String autoComplete = getSongCategory(songXml.toString());
					Logger.logDebug("SongBuilder", "autoComplete:" + autoComplete);
					result.add(autoComplete);
				}
			}
		} else {
			Logger.logDebug("SongBuilder", "directory count:0");
		}

		return result.toArray(new CharSequence[result.size()]);
	}

	public String getSongCategory(String absoluteSongPath) {
		String result = "";

		String songRootPath = getRootSongPath();
		// Paths outside the root give "". The split uses "/" literally. For example,
		// "<root>/jazz/0001/song.xml" gives "jazz/0001", and "<root>/0001" gives "".
		if (absoluteSongPath.startsWith(songRootPath)) {
			String relative = absoluteSongPath.substring(songRootPath.length());

			if (relative.startsWith("/")) {
				relative = relative.substring(1);
			}

			// strip off the last path element
			if (relative.indexOf("/") > 0) {
				relative = relative.substring(0, relative.lastIndexOf("/"));
				result = relative;
			} else {// this is a root only song.
				result = "";
			}

			Logger.logDebug("SongBuilder", "getSongCategory:" + result + ", input:" + absoluteSongPath);
		}

		return result;
	}

	/**
	 * Move a song directory to another subfolder under the root
	 * @param category - category to move this song to
	 * @param songIn - song whose directory can be in 1. root 2. subfolder
	 * @return - new loction of the directory that the song is located
	 * @throws IOException
	 */
	public String moveSongToCategory(String category, Song songIn) throws IOException {
		File sourceSongDir = songIn.getFolder();
		File targetSongDir = new File(getRootSongPath() + File.separator + category);
		String targetNewSongDir = targetSongDir.toString() + File.separator + sourceSongDir.getName();

		Logger.logDebug("SongBuilder", "move song directory from:" + sourceSongDir + ", to:" + targetSongDir
				+ ", newSongDir is:" + targetNewSongDir);

		File newSongDir = new File(targetNewSongDir);
		Logger.logDebug("SongBuilder", "src:" + sourceSongDir.getPath() + ", parent:" + newSongDir.getParent());

		// When the source path equals the target's parent (compared case-insensitively), the
		// folder is renamed. Otherwise the whole directory is moved under the category folder.
		if (sourceSongDir.getPath().toUpperCase().equals(newSongDir.getParent().toUpperCase()) == true) {
			// just rename
			FileUtils.renameDirectory(sourceSongDir, newSongDir);
		} else {
			// move the whole song directory
			FileUtils.moveDirectory(sourceSongDir, targetSongDir, true);
		}

		return targetNewSongDir;
	}

	/**
	 * Renames an existting song directory, this will only be changing the containing folder name.
	 * @param newDirName
	 * @param song
	 * @return the new directory path (the old one if the rename fails), or null if the song directory does not exist
	 */
	public String renameSongDirectory(String newDirName, Song song) {
		String newDirPathReturn = null;

		if (song != null && song.getFolder().exists()) {
			File newDir = new File(song.getFolder().getParentFile() + File.separator + newDirName);
			Logger.logDebug("SongBuilder", "renameSongDirectory>new directory is:" + newDir);

			if (newDir != null) {
				// A failed rename, e.g. onto an existing song folder, leaves the song where it is.
				if (song.getFolder().renameTo(newDir)) {
					song.moveToFolder(newDir);
				}
				newDirPathReturn = song.getFolder().toString();
			}
		} else {
			Logger.logDebug("SongBuilder", "renameSongDirectory>Song do  not exist:"
					+ (song != null ? song.getFolder() : "null"));
		}

		return newDirPathReturn;
	}

	/**
	 * Get the camel case of the string
	 * @param text
	 * @return
	 */
	public static String toCamelCase(String text) {
		StringBuffer camelCase = new StringBuffer();
		// Non-alphanumerics become spaces, runs of spaces collapse, and the ends are trimmed. For
		// example, "moonlight sonata, op. 27" becomes "MoonlightSonataOp27".
		String result = text.replaceAll("[^A-Za-z0-9]", " ").replaceAll("\\s+", " ").trim();
		String[] arr = result.split(" ");

		Logger.logDebug("SongBuilder", "toCamelCase:" + text + ", " + arr.length);

		// A text without letters or digits gives an empty name.
		if (result.length() > 0) {
			for (int i = 0; i < arr.length; i++) {
				// Only the first word is lowercased before capitalising. Later words keep their
				// inner case.
				if (i == 0) {
					arr[i] = arr[i].toLowerCase();
				}

				String rest = arr[i].substring(1);
				arr[i] = (arr[i].charAt(0) + "").toUpperCase() + rest;

				camelCase.append(arr[i]);
			}
		}

		return camelCase.toString();
	}

	public boolean hasNoSubdirectories(File directory) {
		boolean noSubdirectories = true;

		// The result is true for a missing folder, an empty folder, or one holding only files.
		if (directory.isDirectory() && directory.list() != null && directory.list().length > 0) {
			File[] entries = directory.listFiles();
			noSubdirectories = true;

			for (int i = 0; i < entries.length; i++) {
				if (entries[i].isDirectory()) {
					noSubdirectories = false;
				}
			}
		}

		return noSubdirectories;
	}

	// /////////////////////////////////////////////////////
	// Composite/compiled functions that combine other functions
	// /////////////////////////////////////////////////////
	public String saveOrRemoveSong(Song song, String songCategory) throws IOException {
		String newSongDirPath = song.getFolderPath();

		// An empty folder is deleted instead of saved, and the unchanged folder path is returned.
		if (song.isFolderEmpty()) {
			Logger.logDebug("SongBuilder", "saveSongOrRemoveBlank>song directory is empty, so i will remove it:"
					+ song.getFolderPath());
			song.getFolder().delete();
		} else {
			String newSongName = song.getTitle();

			// rename existing song directory
			if (newSongName != null && newSongName.length() > 0) {
				String songDirectory = SongRepository.toCamelCase(newSongName);

				if (!songDirectory.equals(song.getFolder().getName())) {
					Logger.logDebug("SongBuilder", "saveSongOrRemoveBlank>RenameSong  from:" + song.getFolder()
							+ ", to:" + songDirectory);

					// The folder changed, so song.xml is saved again to record the new location.
					newSongDirPath = renameSongDirectory(songDirectory, song);

					// save the song xml again in the renamed directory
					SongRepository.saveSongXml(song);

					Logger.logDebug("SongBuilder",
							"saveSongOrRemoveBlank>Rename finished, new dir is:" + song.getFolder());
				}
			}

			// move song directory
			String currentSongDir = getSongCategory(song.getFolderPath());
			Logger.logDebug("SongBuilder", "saveSongOrRemoveBlank>current songDir:" + currentSongDir + ", "
					+ songCategory);

			// An empty category means "leave it where it is"; no move is made.
			if (currentSongDir != null && songCategory.length() > 0 && !songCategory.equals(currentSongDir)) {
				Logger.logDebug("SongBuilder", "saveSongOrRemoveBlank:Before move song directory:"
						+ song.getFolderPath());

				// move the folder to the category
				newSongDirPath = moveSongToCategory(songCategory, song);

				// The song must point at its new folder before saving, or the XML would be written
				// to the old path.
				song.setFolder(new File(newSongDirPath));
				Logger.logDebug("SongBuilder", "saveSongOrRemoveBlank>After move song directory:" + song.getFolderPath());

				SongRepository.saveSongXml(song);
				Logger.logDebug("SongBuilder", "saveSongOrRemoveBlank>Move directory finished");
			}

		}

		return newSongDirPath;
	}

	// /////////////////////////
	// Example local file handling
	// /////////////////////////
	public void copyExampleSongs(Context context) throws IOException {
		File destFile;

		// PART 1
		String songRootPath = getRootSongPath();
		String exampleParentPath = songRootPath + File.separator + "examples";
		String newFolderName = "Invention1";
		String songDirectoryPath = exampleParentPath + File.separator + newFolderName;
		boolean directoryCreated = FileUtils.createDirectory(songDirectoryPath);

		// Copying happens only when createDirectory returns true.
		if (directoryCreated) {
			destFile = new File(songDirectoryPath + File.separator + "song.xml");
			copyRawResource(context, R.raw.example_song, destFile);

			destFile = new File(songDirectoryPath + File.separator + "songPage_0001.jpg");
			copyRawResource(context, R.raw.example_songpage_0001, destFile);

			destFile = new File(songDirectoryPath + File.separator + "songPage_0002.jpg");
			copyRawResource(context, R.raw.example_songpage_0002, destFile);

			// keep the song images out of the media scanner
			SongRepository.createNoMediaFile(songDirectoryPath);
		}

		// PART 2
		songRootPath = getRootSongPath();
		exampleParentPath = songRootPath + File.separator + "examples";
		newFolderName = "ForElise";
		songDirectoryPath = exampleParentPath + File.separator + newFolderName;
		directoryCreated = FileUtils.createDirectory(songDirectoryPath);

		if (directoryCreated) {
			destFile = new File(songDirectoryPath + File.separator + "song.xml");
			copyRawResource(context, R.raw.example_song_for_elise, destFile);

			destFile = new File(songDirectoryPath + File.separator + "songPage_0001.jpg");
			copyRawResource(context, R.raw.example_songpage_for_elise_0001, destFile);

			destFile = new File(songDirectoryPath + File.separator + "songPage_0002.jpg");
			copyRawResource(context, R.raw.example_songpage_for_elise_0002, destFile);

			destFile = new File(songDirectoryPath + File.separator + "songPage_0003.jpg");
			copyRawResource(context, R.raw.example_songpage_for_elise_0003, destFile);

			destFile = new File(songDirectoryPath + File.separator + "songPage_0004.jpg");
			copyRawResource(context, R.raw.example_songpage_for_elise_0004, destFile);

			destFile = new File(songDirectoryPath + File.separator + "songPage_0005.jpg");
			copyRawResource(context, R.raw.example_songpage_for_elise_0005, destFile);

			// keep the song images out of the media scanner
			SongRepository.createNoMediaFile(songDirectoryPath);
		}
	}

	public int copyRawResource(Context context, int resource, File dst) throws IOException {
		BufferedInputStream input = null;
		BufferedOutputStream output = null;

		int count = 0;

		try {
			InputStream inputStream = context.getResources().openRawResource(resource);
			input = new BufferedInputStream(inputStream);

			FileOutputStream fileOutputStream = new FileOutputStream(dst);
			output = new BufferedOutputStream(fileOutputStream);

			byte data[] = new byte[2048];
			int len;
			while ((len = input.read(data, 0, data.length)) != -1) {
				output.write(data, 0, len);
				count += len;
			}

			output.flush();
		} finally {
			// Both streams are closed even when copying fails. Close errors are logged, not
			// thrown, so the original exception propagates.
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					Logger.logException("SongBuilder", "Can't close output stream:" + dst, e);
				}
			}

			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Logger.logException("SongBuilder", "Can't close input stream:" + dst, e);
				}
			}
		}

		return count;
	}

	public static void createNoMediaFile(String folderPath) throws IOException {
		// keeps the folder's images out of the media scanner
		File noMediaFile = new File(folderPath, ".nomedia");
		if (!noMediaFile.exists()) {
			FileUtils.createFile(folderPath, ".nomedia");
		}
	}

	public static void addNoMediaFiles(File selectedFolder) throws IOException {
		if (selectedFolder == null) {
			selectedFolder = getRootSongFolder();
		}

		if (selectedFolder == null || !selectedFolder.isDirectory() || !selectedFolder.exists()) {
			return;
		}

		// Only care about song.xml files
		File[] songFiles = selectedFolder.listFiles(new PrefixFilter("song.xml"));
		// The prefix filter also catches files whose names start with "song.xml". A .nomedia file
		// is written into every folder holding one.
		if (songFiles != null && songFiles.length > 0) {
			createNoMediaFile(selectedFolder.getAbsolutePath());
		}

		// now continue looking for more
		File[] directories = selectedFolder.listFiles(new DirectoryOnlyFilter());

		// This walks every subfolder recursively.
		for (int i = 0; i < directories.length; i++) {
			File directory = directories[i];
			addNoMediaFiles(directory);
		}
	}

	// //////////////////////////////////////////////////////////////////
	// Search methods
	// //////////////////////////////////////////////////////////////////
	/**
	 * Search all songs available
	 * 
	 * @param aStringMatcher
	 *            - this string to match with title
	 * @return List of matching Songs
	 */
	public List searchSongs(String aStringMatcher) {
		List allSongs = listAllSongs(getRootSongFolder());
		Logger.logDebug("SongBuilder", "searchSongs, all found:" + allSongs.size());

		List matchedSongs = new ArrayList();
		String upperMatcher = aStringMatcher.toUpperCase();

		for (Object object : allSongs) {
			Song song = (Song) object;
			// The match is a case-insensitive substring test, so an empty matcher returns every
			// song.
			if (song.getTitle().toUpperCase().indexOf(upperMatcher) > -1) {
				matchedSongs.add(song);
			}
		}

		Logger.logDebug("SongBuilder", "searchSongs, all matched by name:" + aStringMatcher + ", found:"
				+ matchedSongs.size());
		return matchedSongs;
	}

	/**
	 * Return all songs from the folder and its sub folders
	 * 
	 * @param rootFolder
	 *            - folder to search
	 * @return List of Songs
	 */
	public List listAllSongs(File rootFolder) {
		Logger.logDebug("SongBuilder", "getSongsInDirectory in all directories:" + rootFolder.toString());
		List result = listSongs(rootFolder);

		if (rootFolder.exists()) {
			if (rootFolder.isDirectory()) {
				File[] directories = rootFolder.listFiles(new DirectoryOnlyFilter());

				if (directories != null && directories.length > 0) {
					for (int i = 0; i < directories.length; i++) {
						File directory = directories[i];
						Logger.logDebug("SongBuilder", "getSong from directory:" + directory.toString());
						result.addAll(listAllSongs(directory));
					}
				}
			}
		}

		return result;
	}

	/**
	 * Detects the regions of a song page from its edges and stores them on the page.
	 * 
	 * @return the edge image
	 */
	public Bitmap findFragments(Song song, int songPageIndex, int startDividerSize, int stripPercent) {
		Bitmap bmp = song.getLineImage(songPageIndex);

		// Run Canny edge detector on the page image

		// IMAGE PROCESSING STUFF
		int highThreshold = 99;
		int lowThreshold = 99;

		Logger.logDebug("SongBuilder", "START canny");
		Mat mat = new Mat();
		Utils.bitmapToMat(bmp, mat);
		Bitmap edges;

		// Canny writes the edge image into a Mat of its own (OpenCV refuses in-place edges).
		Mat edgesMat = new Mat();
		Imgproc.Canny(mat, edgesMat, lowThreshold, highThreshold);
		// The edge bitmap has the page's size, so SpaceFinder's coordinates are in page pixels.
		edges = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.RGB_565);
		Utils.matToBitmap(edgesMat, edges);

		Logger.logDebug("SongBuilder", "end canny canny");
		final SpaceFinder spaceFinder = new SpaceFinder(edges);
		spaceFinder.findSpaces(startDividerSize, 0, edges.getHeight(), 0, edges.getWidth());
		Logger.logDebug("SongBuilder", "END");

		if (spaceFinder.getSpaces().size() > 0) {
			List dividers = spaceFinder.getSpaces();
			SongPage songPage = song.getLine(songPageIndex);
			// Existing regions are replaced only when at least one space was found; otherwise they
			// are kept.
			songPage.resetRegions();

			for (Object aObject : dividers) {
				DetectedRegion divider = (DetectedRegion) aObject;
				int top = divider.getTop();
				int bottom = divider.getBottom();

				Logger.logDebug("SongBuilder", " left:" + divider.getLeft() + ", top:" + top + ", right:"
						+ divider.getRight() + ", bottom:" + bottom + ", color:" + divider.getTotal());

				songPage.addRegion(divider.getLeft(), bottom, divider.getRight(), top);
			}
		}

		return edges;
	}

	/**
	 * Builds a song path based on the new song information
	 * 
	 * @param category
	 *            - can be NULL for new song under root
	 * @param songTitle
	 *            - new camel case song title
	 * @return songPath
	 */
	public String buildSongPath(String category, String songTitle) {
		String newSongPath;
		String songRootDir = getRootSongPath();

		// A null or blank category places the song under the root. For example, category " jazz "
		// with title "SoWhat" gives "<root>/jazz/SoWhat".
		if (category == null || category.trim().length() <= 0) {
			newSongPath = songRootDir;
		} else {
			newSongPath = songRootDir + File.separator + category.trim();
		}

		newSongPath += File.separator + songTitle;
		return newSongPath;
	}

	/**
	 * Check if a new song directory exists for the category, or like the root
	 * 
	 * @param category
	 *            - can be NULL for new song under root
	 * @param songTitle
	 *            - new camel case song title
	 * @return boolean - true = directory exists, false = does not exist
	 */
	public boolean songDirectoryExists(String category, String songTitle) {
		String songPath = buildSongPath(category, songTitle);
		File path = new File(songPath);

		boolean result = true;

		if (!path.isDirectory() || !path.exists()) {
			result = false;
		}

		Logger.logDebug("SongBuilder", "new song directory check:" + songPath + ", return:" + result);

		return result;
	}

	/**
	 * Zips the song directory into the "_share" folder.
	 * 
	 * @return the archive, or null if zipping failed
	 */
	public static File exportSongToShare(Song song) {
		File shareParentDir = new File(getRootSongPath() + File.separator + "_share");
		if (!shareParentDir.exists()) {
			shareParentDir.mkdir();
		}

		File zipFolder = song.getFolder();
		// The archive name is the camel-cased title (the folder's name for a title without letters
		// or digits) with ".srz". It goes into "_share", which listSongFolders hides from the
		// folder list.
		String zipName = toCamelCase(song.getTitle());
		File zipFile = new File(getRootSongFolder() + File.separator + "_share" + File.separator
				+ (zipName.length() > 0 ? zipName : zipFolder.getName()) + ".srz");

		try {
			ZipUtil.zipDirectory(zipFolder, zipFile);
		} catch (IOException e) {
			e.printStackTrace();
			// On failure the caller gets null instead of an exception.
			zipFile = null;// reset

		}

		return zipFile;
	}

	public static File getShareFile(File from, File toParentDir) {
		File fileToPath = null;

		if (from != null && toParentDir != null) {
			String folderName = from.getName();
			folderName = FileUtils.stripExtension(folderName);

			// The target folder is named after the archived song title in camel case. If no title
			// is found, or it has no letters or digits, the archive's file name without its
			// extension is used.
			String songName = readSongNameFromZip(from);
			if (songName != null && toCamelCase(songName).length() > 0) {
				folderName = SongRepository.toCamelCase(songName);
			}

			fileToPath = new File(toParentDir.getAbsolutePath() + File.separator + folderName);
		}

		return fileToPath;
	}

	public static void importSongArchive(File toParentDir, File from) throws IOException {
		// I need a filename for this.
		File fileToPath = SongRepository.getShareFile(from, toParentDir);
		ZipUtil.unzip(from, fileToPath);
	}

	/**
	 * Open the zipfile, look for song.xml and read the song name from its name element.
	 * 
	 * @param archive
	 * @return the song name, or null if none was found
	 */
	private static String readSongNameFromZip(File archive) {
		String archiveSongName = null;

		InputStream in = null;
		ZipFile zipFile = null;

		try {
			zipFile = new ZipFile(archive);

			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry nextElement = entries.nextElement();

				// Only an entry named exactly "song.xml" at the archive root is read. Entries
				// inside subfolders are ignored.
				if ("song.xml".equals(nextElement.getName())) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];

					in = zipFile.getInputStream(nextElement);
					while (true) {
						int count = in.read(buffer, 0, buffer.length);
						if (count < 0) {
							break;
						}
						out.write(buffer, 0, count);
					}
					in.close();

					String songXmlString = out.toString("UTF-8");

					if (songXmlString != null) {
						// ".+" after "name" requires at least one character before ">", which
						// matches the attributed name tag that saveSongXml writes. The lazy group
						// takes the title of the first match only.
						Pattern pattern = Pattern.compile("<name.+>(.+?)</name>");
						Matcher matcher = pattern.matcher(songXmlString);

						if (matcher.find()) {
							archiveSongName = matcher.group(1);
						}
					}

					out.close();
				}
			}

			zipFile.close();
		} catch (Exception e) {
			e.printStackTrace();
			IOUtils.closeQuietly(zipFile);
		}

		return archiveSongName;
	}

}
