/*
 * Adapter that feeds a gallery in EditSongActivity with one thumbnail per song line. The count
 * comes from the song's line count, and the item and id are just the position. getView decodes the
 * line's image file at reduced size each time it is called. A background drawable is looked up
 * once from the theme in the constructor.
 */
package com.welledor.songreader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welledor.songreader.model.Song;
import com.welledor.songreader.util.DialogUtil;
import com.welledor.songreader.util.Logger;

import java.io.File;

public class SongThumbnailAdapter extends BaseAdapter {
    final EditSongActivity activity;
    private Context context;
    private Song song;
    int backgroundResId;

    public SongThumbnailAdapter(EditSongActivity activity, Context context, Song song) {
        super();
        this.activity = activity;
        this.context = context;
        this.song = song;
        TypedArray typedArray = activity.obtainStyledAttributes(StyleableAttributes.GALLERY_ITEM);
        // Reads index 0 of the styled attributes, with 0 used when the theme does not set it.
        backgroundResId = typedArray.getResourceId(0, 0);
        // The TypedArray must be recycled after use.
        typedArray.recycle();
    }

    public int getCount() {
        return song.getLineCount();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is made on every call, and convertView is not reused.
        ImageView img = new ImageView(this.context);
        File imageFile = song.getLine(position).getFile();
        BitmapDrawable draw = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true; // possible Garbarage Collection for images
            options.outHeight = 50;
            options.outWidth = 50;
            // Keeps every fourth pixel in each direction, so a 1600 by 1200 image decodes to 400
            // by 300.
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.toString(), options);
            draw = new BitmapDrawable(context.getResources(), bitmap);
        } catch (java.lang.OutOfMemoryError outOfMemory) {
            Logger.logException(EditSongActivity.logTag, "Can't load image, probably too large picture.", outOfMemory);
            DialogUtil.showErrorDialog(EditSongActivity.logTag, this.context, R.string.alert_not_enough_memory_title, R.string.alert_not_enough_memory_message);
        }
        if (draw != null) {
            img.setImageDrawable(draw);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            // The thumbnail has a fixed size of 136 by 88 pixels, and FIT_XY stretches the image
            // to fill it.
            img.setLayoutParams(new Gallery.LayoutParams(136, 88));
            img.setBackgroundResource(backgroundResId);
        }
        return img;
    }
}
