/*
 * List row that renders one route step. Both constructors inflate the row layout into this
 * FrameLayout and cache its child views and the shared formatter. setStep and setUnits store the
 * new value and call updateViews only when it differs. updateViews fills in the icon, the
 * instruction, a distance drawn from the previous step and a details block made from the step's
 * segments. Tile updates post a runnable to the view's message queue.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import navigation2.RouteStep;
import navigation2.TransitIcons;
import tilecache.TileListener;
import tilecache.TileResult;

public class DirectionsListItem extends FrameLayout implements TileListener {
    private RouteStep step;
    private int units;

    private RouteTextFormatter formatter;

    private TextView instructionText;
    private TextView detailsText;
    private ImageView iconView;
    private TextView distanceText;

    public DirectionsListItem( Context context) {
        super( context);
        inflateLayout(context);
    }

    public DirectionsListItem( Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    /**
     * Reads step without a null check, so a step must be set before anything reaches here.
     */
    final void updateViews() {
        iconView.setImageDrawable(TransitIcons.getTransitDrawable(getContext(),
                step));

        ViewVisibilityUtil.setTextIfChanged(instructionText, formatter.formatStepText(step, this));

        // The first step has no previous step, so its distance line is removed from the layout
        // with GONE instead of showing stale text.
        if (step.getPrevious() != null) {
            ViewVisibilityUtil.setTextIfChanged(distanceText, formatter.formatPrefixedDistance(
                    (int) step.getPrevious().getSpeed(), units));
            distanceText.setVisibility( View.VISIBLE);
        } else {
            distanceText.setVisibility(View.GONE);
        }

        // Joins the segments with newlines and puts none before the first, so ["Exit 5", "Toll
        // road"] becomes "Exit 5\nToll road". An empty list leaves the builder empty and hides the
        // details view.
        StringBuilder builder=new StringBuilder();
        for (String line : (List<String>) step.getSegments()) {
            if(builder.length()>0) {
                builder.append('\n');
            }
            builder.append(line);
        }

        if (builder.length()>0) {
            ViewVisibilityUtil.setTextIfChanged(detailsText, builder.toString());
            detailsText.setVisibility(View.VISIBLE);
        } else {
            detailsText.setVisibility(View.GONE);
        }
    }

    /**
     * Passing true as attachToRoot makes the inflated views children of this FrameLayout, so
     * findViewById on this finds them. Both constructors call this, so the fields are set before
     * any setter runs.
     */
    private void inflateLayout(Context context) {
        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.directions_list_item, this, true);

        instructionText = (TextView) findViewById(R.id.instruction_view);
        distanceText = (TextView) findViewById(R.id.distance_view);
        detailsText = (TextView) findViewById(R.id.details_view);
        iconView = (ImageView) findViewById(R.id.icon_view);

        formatter = RouteTextFormatter.getInstance();
    }


    public void setUnits(int units) {
        // units starts at 0, so setUnits(0) on a new row does not redraw.
        if (units != this.units) {
            this.units = units;
            updateViews();
        }
    }

    public void setStep(RouteStep step) {
        // Compares references, so a different RouteStep object with equal content still triggers a
        // redraw.
        if (step != this.step) {
            this.step = step;
            updateViews();
        }
    }

    /**
     * View.post runs the runnable on the UI thread, so a tile callback from another thread never
     * touches the views directly.
     */
    @Override
    public void onTileUpdate(TileResult updateEvent) {
        // Refresh the views on the UI thread.
        post(new DirectionsItemRunnable(this));
    }

    public void setHighlighted(boolean highlight) {
        if (highlight) {
            setBackgroundColor(getContext().getResources().getColor(
                    R.color.driveabout_direction_text_arrived));
        } else {
            // Clearing the background removes any background the layout gave the row, not only the
            // highlight color.
            setBackgroundDrawable( null);
        }
    }
}
