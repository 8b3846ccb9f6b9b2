/*
 * Reads and writes the app's settings in the default shared preferences: screen resolution,
 * countdown, first-time flags, last selected path and a pro-version marker. Writes use apply(),
 * which updates the in-memory values at once and saves to disk in the background. saveProVersion
 * stores a formatted timestamp passed through XorCipher.encrypt. isProVersion reports true only if
 * XorCipher.decrypt turns the stored value back into text that parses with the same date pattern.
 */
package com.welledor.songreader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PreferenceUtil {

	private static void putIntPreference(Context ctx, String key, int value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static String getResolutionPreference(Context context) {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString("prefScreenResolution", null);
	}

	public static int getSelectedIndex(Context context, CharSequence[] entries, CharSequence[] entryValues) {

		String selectedResolution = getResolutionPreference(context);
		int selectedIndex = 0;
		// The last match wins, and entryValues are scanned after entries, so a match there
		// overrides one in entries. If the setting is unset or nothing matches, the result is 0.
		// For example, a stored "800x600" with entryValues ["640x480", "800x600"] gives 1.
		if (context != null && selectedResolution != null) {
			if (entries != null) {
				for (int i = 0; i < entries.length; i++) {
					selectedIndex = selectedResolution.equals(entries[i]) ? i : selectedIndex;
				}
			}
			if (entryValues != null) {
				for (int i = 0; i < entryValues.length; i++) {
					selectedIndex = selectedResolution.equals(entryValues[i]) ? i : selectedIndex;
				}
			}
		}

		return selectedIndex;
	}

	public static int getPlayCountDown(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String countDownString = prefs.getString("prefPlayCountDown", "4");
		// The default "4" gives 4. A stored value that is not a number throws
		// NumberFormatException.
		return Integer.parseInt(countDownString);
	}
	
	public static boolean isSampleSongCreated(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		int isCreated = prefs.getInt("prefSampleSongCreated", 0);
		return isCreated == 1;
	}

	public static boolean isFirstTimeFor(Context ctx, String lookup) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		int isFirstTime = prefs.getInt(lookup, 0);
		// The first call for a given key stores 1 and returns true, and every later call for that
		// key returns false.
		if (isFirstTime == 0) {
			putIntPreference(ctx, lookup, 1);
			return true;
		} else {
			return false;
		}
	}
	
	public static void markSampleSongCreated(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("prefSampleSongCreated", 1);
		editor.apply();
	}
	
	public static String getLastPathSelected(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getString("prefLastPathSelected", "");
	}
	public static void setLastPathSelected(Context ctx, String lastPathSelected) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		// Everything from the first '.' on is dropped, so "songs/a.txt" becomes "songs/a" and
		// "dir.v2/x" becomes "dir".
		lastPathSelected = lastPathSelected.indexOf(".") > -1 ? lastPathSelected.substring(0, lastPathSelected.indexOf(".")) : lastPathSelected;
		editor.putString("prefLastPathSelected", lastPathSelected);
		editor.apply();
	}

	public static void saveProVersion(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();

		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");

		String nowStr = sdf.format(now);
		nowStr = XorCipher.encrypt(nowStr, "YOUR_PRO_VERSION_KEY");
		Logger.logDebug("PreferenceUtil","set pro Version");

		editor.putString("prefProVersion", nowStr);
		editor.apply();
	}

	public static boolean isProVersion(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		boolean res = false;
		String dateStr = prefs.getString("prefProVersion", null);
		if (dateStr != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			try {
				// SimpleDateFormat.parse either returns a Date or throws ParseException, so res is
				// true exactly when the decrypted text parses.
				res = sdf.parse(XorCipher.decrypt(dateStr, "YOUR_PRO_VERSION_KEY")) != null;
			} catch (ParseException e) {
			}
		}
		Logger.logDebug("PreferenceUtil", "isPro:" + res);
		return res;
	}

	public static void clearProVersion(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		// This replaces the stored value with a fixed string and does not remove the key.
		editor.putString("prefProVersion", "nonce");
		editor.apply();
	}
}
