/*
 * Backs the list of a song's pages: one row per SongPage showing its number, file name, pixel
 * size, size in kB and region count, with up, down, edit and delete buttons. One
 * SongPageViewHolder is the tag of the row and of each clickable view, so onClick reads the row's
 * position from whatever was clicked. Moves save the song XML at once; delete asks first through
 * an AlertDialog whose OK listener calls deletePage. The row at selectedPosition is drawn dark
 * gray, the others black.
 */
package com.welledor.songreader.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welledor.songreader.CreateSongActivity;
import com.welledor.songreader.IntentKeys;
import com.welledor.songreader.R;
import com.welledor.songreader.model.Song;
import com.welledor.songreader.model.SongPage;
import com.welledor.songreader.util.ButtonStateTask;
import com.welledor.songreader.util.SongRepository;

import java.io.File;
import java.util.Timer;

public class SongPagesAdapter extends BaseAdapter implements View.OnClickListener {
	
	private static String TAG="SongPagesListViewAdapter";
	
	private Song song;
	private CreateSongActivity activity;
	private Resources resources;
	private LayoutInflater inflater;
	/**
	 * Row last clicked; moves update it so the highlight follows the moved page, and deletePage
	 * removes the page at it.
	 */
	private int selectedPosition;
	/**
	 * One Timer, and so one thread, serves the clicks of every row.
	 */
	private static final Timer buttonTimer = new Timer(true);

	public SongPagesAdapter(CreateSongActivity activity, Song song){
        this.song = song;
        this.activity=activity;
        resources=activity.getResources();
        inflater=LayoutInflater.from(this.activity);
    }

	@Override
	public int getCount() {
		return song.getLines().size();
	}

	@Override
	public Object getItem(int pos) {
		return song.getLines().get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position serves as the id, so ids shift when pages move.
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
    	SongPageViewHolder holder=null;
    	// Listeners and tags are set only on a newly inflated row; recycled rows keep theirs and
    	// just rebind text.
    	if (view == null) {
    		view = inflater.inflate(R.layout.create_song_row_view_pages, null);
			holder = new SongPageViewHolder();
    		holder.titleView=(TextView)view.findViewById(R.id.txtTitle);
    		holder.titleView.setOnClickListener(this);
    		holder.line1View=(TextView)view.findViewById(R.id.txtLine1);
    		holder.line2View=(TextView)view.findViewById(R.id.txtLine2);
			ImageButton upBtn = (ImageButton)view.findViewById(R.id.cmdUp);
			ImageButton downBtn = (ImageButton)view.findViewById(R.id.cmdDown);
			ImageButton editBtn = (ImageButton)view.findViewById(R.id.cmdEditImg);
			ImageButton delBtn = (ImageButton)view.findViewById(R.id.cmdDelImg);

			upBtn.setOnClickListener(this);
			downBtn.setOnClickListener(this);
			editBtn.setOnClickListener(this);
			delBtn.setOnClickListener(this);
			
			holder.titleView.setTag(holder);
			upBtn.setTag(holder);
			downBtn.setTag(holder);
			editBtn.setTag(holder);
			delBtn.setTag(holder);
			view.setTag(holder);			
    	}
    	else {
    		holder = (SongPageViewHolder)view.getTag();
    	}
    	
    	SongPage songPage=song.getLines().get(pos);
    	File songPageFile = songPage.getFile();
    	// Numbered from 1: position 0 shows as "1. " and the file name.
    	holder.titleView.setText((pos+1) + ". "+songPage.getFile().getName());
    	// Integer kB: a 1536-byte file shows as 1 kB.
    	holder.line1View.setText(songPage.getWidth()+"x"+songPage.getHeight()+", "+songPageFile.length()/1024+" kB");
    	holder.line2View.setText(resources.getText(R.string.songpage_list_view_frag).toString()+songPage.getRegions().size());
    	// Set on every bind, since a recycled row may show a different position.
    	holder.position=pos;
    	
    	if (pos==selectedPosition) {
    		view.setBackgroundColor(Color.DKGRAY);
    	} else {
    		view.setBackgroundColor(Color.BLACK);
     	}

    	return view;
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		SongPageViewHolder holder = 
				((SongPageViewHolder)v.getTag());
		selectedPosition=holder.position;
        // Scheduled on the shared timer 100 ms after the click, before the action below runs.
        buttonTimer.schedule(new ButtonStateTask(activity,v, this), 100);	
		
		if (viewId==R.id.cmdUp) {
			// moveLineUp returns the page's new index, so selectedPosition tracks the moved page.
			selectedPosition=song.moveLineUp(selectedPosition);
			SongRepository.saveSongXml(song);
		}
		else if (viewId==R.id.cmdDown) {
			selectedPosition=song.moveLineDown(selectedPosition);
			SongRepository.saveSongXml(song);
		}
		else if (viewId==R.id.cmdEditImg) {
			// Saves the song first, then opens the editor with the song folder and the selected
			// index.
			activity.saveSong();
			Intent editPageIntent = new Intent("com.welledor.songreader.EditSongActivity"); 
			editPageIntent.putExtra("SONG_ROOT_PATH", song.getFolder().toString());
			editPageIntent.putExtra(IntentKeys.EXTRA_PAGE_INDEX, selectedPosition);
			activity.startActivity(editPageIntent);
		}
		else if (viewId==R.id.cmdDelImg) {
        	AlertDialog alertDialog = new AlertDialog.Builder (activity).create();
            alertDialog.setTitle(resources.getText(R.string.editsong_alert_deletepage_title));
            alertDialog.setIcon(R.drawable.ic_question);
            alertDialog.setMessage(String.format(
            		resources.getString(R.string.editsong_alert_deletepage_text,
            						selectedPosition+1)));
            // setButton fills the positive button, which DeletePageOkListener checks for;
            // setButton2 fills the negative one.
            alertDialog.setButton(resources.getText(R.string.cmd_ok),
					new DeletePageOkListener(this));
            alertDialog.setButton2(resources.getText(R.string.cmd_cancel),
					  	new DeletePageCancelListener(this));
            alertDialog.setCancelable(true);
            alertDialog.show();
			
		} else {
			// Reached for title clicks, the only other view using this listener; redrawing shows
			// the new highlight.
			notifyDataSetChanged();
		}
		
	}
	
	final void deletePage() {
		// The repository returns the song this adapter now holds; selectedPosition is left
		// unchanged.
		song=new SongRepository().removeSongPage(song, selectedPosition);
		SongRepository.saveSongXml(song);
		notifyDataSetChanged();
	}

}
