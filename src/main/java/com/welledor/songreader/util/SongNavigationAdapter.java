/*
 * Feeds three parallel lists into rows of the navigation_row layout, where position n shows
 * icons[n], titles[n] and descriptions[n]. getCount follows titles alone, so icons and
 * descriptions must hold at least as many entries or building a row throws. getView builds the
 * same row as getDropDownView and then hides its description, so the open list shows icon, title
 * and description while the closed bar shows only the first two.
 */
package com.welledor.songreader.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledor.songreader.R;

import java.util.List;

/**
 * Rows of the action bar's navigation list: icon, title and description when open.
 */
public class SongNavigationAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> titles;
    private List<String> descriptions;
    private List<Integer> icons;

    public SongNavigationAdapter(Context context, List<String> titles, List<String> descriptions, List<Integer> icons) {
        this.inflater = LayoutInflater.from(context);
        this.titles = titles;
        this.descriptions = descriptions;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The row count comes from titles only; the other two lists are indexed by the same
        // position without a size check.
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it names a row only as long as the lists keep their
        // order.
        return position;
    }

    /** The closed bar shows the icon and title only. */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = getDropDownView(position, view, parent);
        view.findViewById(R.id.navDescription).setVisibility(View.GONE);
        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // A recycled row is refilled in place; only a null view inflates a new one, with parent's
        // layout params but not attached to it.
        if (view == null) {
            view = inflater.inflate(R.layout.navigation_row, parent, false);
        }
        ((ImageView) view.findViewById(R.id.navIcon)).setImageResource(icons.get(position));
        ((TextView) view.findViewById(R.id.navTitle)).setText(titles.get(position));
        ((TextView) view.findViewById(R.id.navDescription)).setText(descriptions.get(position));
        return view;
    }
}
