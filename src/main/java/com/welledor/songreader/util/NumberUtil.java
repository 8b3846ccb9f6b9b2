/*
 * Formats integers with leading zeros, and parses float and int text, returning the caller's
 * default when the text is null or does not parse.
 */
package com.welledor.songreader.util;

public class NumberUtil {

	/**
	 * Return x padded with zeros to length digits
	 * 
	 * @param x
	 * @param digits
	 * @return padded number
	 */
	public static String padWithZeros(int x, int digits) {
	    
		String num = x + "";
	    // A digits value below zero, or longer than this zero literal, makes substring throw
	    // StringIndexOutOfBoundsException.
	    String zeros = "00000000000000000000000000000000000000".substring(0, digits);
	    
	    // For padWithZeros(42, 5): zeros is "00000", and substring(2) leaves "000", giving
	    // "00042". A number longer than digits comes back unchanged, so (12345, 3) gives "" +
	    // "12345".
	    return zeros.substring(Math.min(num.length(), digits)) + num;
	}
	
	/**
	 * Get float from string or default if exception was thrown
	 * 
	 * @param text
	 * @param defaultValue
	 * @return
	 */
	public static float parseFloatOrDefault(String text, float defaultValue) {
		if (text != null) {
			try {
				defaultValue = Float.parseFloat(text);
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}
	
	/**
	 * Get int from string or default if exception was thrown
	 * 
	 * @param text
	 * @param defaultValue
	 * @return
	 */
	public static int parseIntOrDefault(String text, int defaultValue) {
		if (text != null) {
			try {
				defaultValue = Integer.parseInt(text);
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}
}
