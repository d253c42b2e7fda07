package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

import navigation2.Trip;
import navigation2.StepText;

/**
 * View for displaying information about two or more routes between an origin
 * and destination.
 * <p>
 * Constructed from a layout file.
 */
public class RouteSelectorView extends LinearLayout {
  RouteTextFormatter formatter;

  PositionListener listener;

  private Trip route;
  private Trip[] routes;

  private final RouteRowHolder[] alternateRows = new RouteRowHolder[3];
  private RouteRowHolder summaryRow;
  private int selectedIndex = -1;

  public RouteSelectorView(Context context) {
    super(context);
    init(context);
  }

  public RouteSelectorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  /**
   * Names a route by its fast streets, from one step before index i up to the second-to-last step.
   * A step counts when the following step's speed exceeds a quarter of offset. Two or more names
   * are joined. Otherwise the fastest step's name is used, else the default destination text.
   */
  static String getRouteDescription(Context context, Trip route, int i, int offset) {
    ArrayList streets = new ArrayList();
    String maxStreet = null;
    float maxSpeed = 0;

    // Start one step before the given index.
    int pos = (i > 0) ? i - 1 : i;

    for (int j = pos, k = route.getStopCount() - 1; j < k; j++) {
      StepText st = route.getStop(j).getFirstSecondary();
      if (st != null) {
        String text = st.getText();
        if (text != null) {
          // Speed comes from the next step, which is why the loop stops one step short of the end.
          float speed = route.getStop(j + 1).getSpeed();
          if (speed > maxSpeed) {
            maxSpeed = speed;
            maxStreet = text;
          }

          // For example, an offset of 40 admits steps faster than 10.
          if (speed > (0.25f * offset)) {
            if (!streets.contains(text)) {
              streets.add(text);
            }
          }
        }
      }
    }

    if (streets.size() > 1) {
      return TextUtils.join(context.getString(R.string.list_and), streets);
    } else if (maxStreet != null) {
      return maxStreet;
    }
    return context.getString(R.string.route_selector_destination_default);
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
    factory.inflate(R.layout.route_selector_layout, this, true);

    // Find children.
    alternateRows[0] = new RouteRowHolder(this, findViewById(R.id.top_border), false);
    alternateRows[1] = new RouteRowHolder(this, findViewById(R.id.middle), false);
    alternateRows[2] = new RouteRowHolder(this, findViewById(R.id.bottom_border), false);
    summaryRow = new RouteRowHolder(this, findViewById(R.id.summary_info), true);
    summaryRow.setClickable(false);
  }

  /**
   * Sets the routes to display.
   * @param selectedRoute The route to the selected.
   * @param routes List of possible routes.
   */
  public void setRoutes(Trip selectedRoute, Trip[] routes) {
    // Skips rebinding for the same selected route and an element-wise equal array.
    if (this.route == selectedRoute && Arrays.equals(this.routes, routes)) {
      return;
    }

    this.route = selectedRoute;
    this.routes = routes;
    selectedIndex = -1;

    if (routes.length > 1) {
      // Rows 1 and 2 are hidden first, so with exactly two routes the third row stays hidden.
      alternateRows[1].setVisibility(View.GONE);
      alternateRows[2].setVisibility(View.GONE);

      for (int i = 0; i < Math.min(3, routes.length); i++) {
        alternateRows[i].setVisibility(View.VISIBLE);
        alternateRows[i].bind(routes[i]);
        alternateRows[i].setSelected(selectedRoute == routes[i]);
      }
      summaryRow.setVisibility(View.GONE);
    } else {
      for (int i = 0; i < 3; i++) {
        alternateRows[i].setVisibility(View.GONE);
      }
      summaryRow.bind(selectedRoute);
      summaryRow.setVisibility(View.VISIBLE);
    }
  }

  public void updateSelection(int selectedRouteIndex, int offsetAmount, int remainingMeters) {
    // Reads the route from setRoutes, so that must be called first. The title is rebuilt only when
    // the index changes or new routes were set, while distance and time refresh on every call.
    if (selectedRouteIndex != selectedIndex) {
      selectedIndex = selectedRouteIndex;
      String destination = getRouteDescription(getContext(), route, selectedRouteIndex, offsetAmount);
      summaryRow.setTitle(destination);
    }

    summaryRow.setDistance(offsetAmount, route.getRouteIndex());
    summaryRow.setTime(remainingMeters, false);
    summaryRow.setVisibility(View.VISIBLE);
  }

  /**
   * Registers a listener.
   */
  public void setListener(PositionListener l) {
    this.listener = l;
  }
}
