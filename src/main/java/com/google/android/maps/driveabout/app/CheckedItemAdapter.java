package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

/**
 * Provide a list of items to display along with whether or not they are
 * checked.
 */
class CheckedItemAdapter extends ArrayAdapter implements
        AdapterView.OnItemClickListener{
    /**
     * Receives item clicks and supplies the footer view shown by the constructor.
     */
    final MapOptionsDialog listener;

    CheckedItemAdapter(MapOptionsDialog listener,
            Context context, MapLayer[] items) {
        super(context, android.R.layout.simple_list_item_checked, items);

        this.listener = listener;

        // Display footer if there is only 1 item or 0.
        int count = getCount();
        // With zero or one item the footer is made visible; this class never hides it again.
        if (count < 2) {
            listener.findViewById(R.id.list_footer).setVisibility( View.VISIBLE);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Both branches look the check view up by android.R.id.text1, so R.layout.checked_item
        // must contain a CheckedTextView with that id.
        CheckedTextView textView;
        // Inflate the view if necessary
        if (view != null) {
            // CheckedTextView appears as an extra item in the view hierarchy.
            textView = (CheckedTextView) view.findViewById(android.R.id.text1);
        } else {
            // Inflate and record the widget.
            view = LayoutInflater.from( getContext()).inflate(
                    R.layout.checked_item, null);
            textView = (CheckedTextView) view.findViewById(android.R.id.text1);
        }

        // Set the items' description, color and checked state.
        MapLayer item = (MapLayer) getItem( position);
        textView.setText( item.getDisplayName());
        // Force the text color.
        textView.setTextColor(getContext().getResources().getColor(
                android.R.color.primary_text_light));
        textView.setChecked( item.isVisible());
        // Update its corresponding image if need be.
        int tagResource = item.getPriority();

        // The row layout must also hold R.id.item_icon; a tag resource of 0 means the item has no
        // icon.
        ImageView imageView = (ImageView) view.findViewById( R.id.item_icon);
        if (tagResource == 0) {
            // Hide the view but reserve its space.
            imageView.setVisibility( View.INVISIBLE);
        } else {
            imageView.setImageResource( tagResource);
            imageView.setVisibility( View.VISIBLE);
        }

        // Set the check mark drawable to match the checked state.
        if (textView.isChecked()) {
            // The drawable follows the state just set from item.isVisible(), so a recycled row
            // never keeps the previous item's mark.
            textView.setCheckMarkDrawable( R.drawable.checkbox_checked);
        } else {
            textView.setCheckMarkDrawable( R.drawable.checkbox_unchecked);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The item is looked up through the parent's adapter, so the position is resolved against
        // whatever adapter the list currently holds.
        listener.onItemClicked(
                (MapLayer) parent.getAdapter().getItem(position));
    }
}
