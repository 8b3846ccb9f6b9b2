/*
 * Index 0 of the typed array obtained with GALLERY_ITEM holds galleryItemBackground.
 */
package com.welledor.songreader;

/**
 * Attribute sets for obtainStyledAttributes.
 */
public class StyleableAttributes {
    public static final int[] GALLERY_ITEM = { android.R.attr.galleryItemBackground };
}
