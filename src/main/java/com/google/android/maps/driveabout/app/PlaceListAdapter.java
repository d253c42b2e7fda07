/*
 * Adapter over the first count stops, optionally followed by the sentinel string "__SEARCH" as a
 * last row. Each row shows a title, a subtitle when there is one, and an icon only on the sentinel
 * row. Titles and subtitles come from RouteTextFormatter, except that the sentinel uses a fixed
 * string and has no subtitle.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import navigation2.StopInfo;

/**
 * A lightweight implementation of {@link android.widget.Adapter} that
 * displays a {@link StopInfo} as a simple list.
 */
public class PlaceListAdapter extends ArrayAdapter {
    /**
     * Fixed for the adapter's lifetime, so recycled rows keep a consistent typeface even though it
     * is never reset.
     */
    private boolean boldText;

    public PlaceListAdapter(Context context, StopInfo[] items, int count,
            boolean addSearchOption, boolean boldText) {
        super(context, R.layout.place_list_item,
                buildItems(items, count, addSearchOption));
        this.boldText = boldText;
    }

    private static Object[] buildItems(StopInfo[] items, int count,
            boolean addSearchOption) {
        // Clamps to the array length: count 5 with 3 stops keeps 3, and with addSearchOption the
        // array has length 4 with the sentinel at index 3.
        count = Math.min(count, items.length);
        Object[] destItems = new Object[count + (addSearchOption? 1 : 0)];
        for (int i = 0; i < count; i++) {
            destItems[i] = items[i];
        }

        // Add the "search more options" item.
        if (addSearchOption) {
            destItems[count] = "__SEARCH";
        }
        return destItems;
    }

    private String getTitle(int position) {
        if (isSearchItem(position)) {
            return getContext().getString(R.string.destination_search_more);
        } else {
            StopInfo stop = (StopInfo) getItem(position);
            return RouteTextFormatter.getDisplayName(getContext(), stop);
        }
    }

    private String getSubtitle(int position) {
        if (isSearchItem(position)) {
            // No subtitle means getView lets the title take three lines.
            return null;
        } else {
            StopInfo stop = (StopInfo) getItem(position);
            return RouteTextFormatter.getSecondaryName(getContext(), stop);
        }
    }

    public boolean isSearchItem(int position) {
        // Compares references. It matches the sentinel because buildItems stores this same string
        // literal. A StopInfo never matches, and a separately built "__SEARCH" string would not
        // match either.
        return getItem(position) == "__SEARCH";
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflate the view if necessary.
        if (view == null) {
            // Inflates only when no view is given for reuse. Every field below is reset because a
            // recycled row may come from either kind of item.
            view = LayoutInflater.from(getContext()).inflate(
                    R.layout.place_list_item, null);
        }

        // Get relevant UI components.
        ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
        TextView title = (TextView) view.findViewById(R.id.item_title);
        TextView subtitle = (TextView) view.findViewById(R.id.item_subtitle);

        if (boldText) {
            title.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // Show an icon before the title only for the search item.
        if (isSearchItem(position)) {
            icon.setImageResource(R.drawable.ic_find);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }

        // Set the subtitle if given.
        String subtitleText = getSubtitle(position);
        // With a subtitle the title is held to 2 lines. Without one it may use 3.
        if (subtitleText != null) {
            title.setMaxLines(2);
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(subtitleText);
        } else {
            title.setMaxLines(3);
            subtitle.setVisibility(View.GONE);
        }

        // Set the title.
        title.setText(getTitle(position));

        return view;
    }
}
