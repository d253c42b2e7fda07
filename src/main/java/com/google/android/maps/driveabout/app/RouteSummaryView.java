package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import navigation2.Trip;

/**
 * View for displaying a summary of a single route.
 * <p>
 * Constructed from a layout file. Use {@link #bind} to show a route.
 */
public class RouteSummaryView extends LinearLayout {
  private RouteTextFormatter formatter;

  private TextView viaView;
  private TextView summaryView;
  private TextView warningView;
  private View divider;

  public RouteSummaryView(Context context) {
    super(context);
    init(context);
  }

  public RouteSummaryView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  /**
   * Initializes the view.
   * 
   * @param context A context for constructing sub-views.
   */
  private void init(Context context) {
    formatter = RouteTextFormatter.getInstance();

    LayoutInflater factory = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    factory.inflate(R.layout.route_summary_layout, this, true);

    // Find children.
    viaView = (TextView) findViewById(R.id.via);
    summaryView = (TextView) findViewById(R.id.summary);
    divider = findViewById(R.id.divider);
    warningView = (TextView) findViewById(R.id.restrictions);
  }

  /**
   * Shows the given route.
   * @param route The route to display.
   */
  public void bind(Trip route) {
    String via = route.getHeadsign();
    // Without a headsign, the via text comes from street names, with the route direction as the
    // speed offset.
    if (via == null) {
      via = RouteSelectorView.getRouteDescription(getContext(), route, 0, route.getDirection());
    }
    viaView.setText(getContext().getString(R.string.route_summary_via, via));

    summaryView.setText(formatter.formatDistanceRange(
        route.getDirection(), route.getInitialIndex(), route.getRouteIndex()));

    String restrictionWarning = route.getDisplayHeadsign();
    // The restriction text and its divider are shown or hidden together, and an empty string hides
    // both.
    if (restrictionWarning != null && restrictionWarning.length() != 0) {
      warningView.setVisibility(VISIBLE);
      divider.setVisibility(VISIBLE);
      warningView.setText(getContext().getString(R.string.route_summary_restrictions,
          restrictionWarning));
    } else {
      warningView.setVisibility(GONE);
      divider.setVisibility(GONE);
    }
  }
}
