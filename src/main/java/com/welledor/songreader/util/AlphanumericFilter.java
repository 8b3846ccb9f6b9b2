/*
 * Drops every typed or pasted character that is not a letter, digit or space and passes the rest
 * through.
 */
package com.welledor.songreader.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only letters, digits and spaces into song and category names.
 */
public class AlphanumericFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        boolean removed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // isLetterOrDigit accepts any Unicode letter or digit, such as é.
            if (Character.isLetterOrDigit(c) || c == ' ') {
                kept.append(c);
            } else {
                removed = true;
            }
        }
        // Returning null tells the framework to keep the input as typed; only when something was
        // dropped is the shorter text used, for example "ab-c" becomes "abc".
        return removed ? kept.toString() : null;
    }
}
