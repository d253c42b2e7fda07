/*
 * Holds the views of one route row. The row stays hidden until a caller shows it, and clicks go to
 * a RouteSelectorClickListener that carries this holder. bind fills distance, time and title from
 * a Trip and remembers it in route, formatting through selector.formatter.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.view.View;
import android.widget.TextView;

import navigation2.Trip;

class RouteRowHolder {
  final RouteSelectorView selector;
  private final View container;
  private final TextView titleView;
  private final TextView distanceView;
  private final TextView timeView;
  private final View extraView;
  Trip route;
  private final boolean prefixed;

  RouteRowHolder(RouteSelectorView selector, View view, boolean prefixed) {
    this.selector = selector;
    container = view;
    titleView = (TextView) view.findViewById(R.id.title);
    distanceView = (TextView) view.findViewById(R.id.distance);
    timeView = (TextView) view.findViewById(R.id.time);
    extraView = view.findViewById(R.id.time_extra);
    // The row starts hidden, so setVisibility must be called to show it.
    container.setVisibility(View.GONE);
    container.setOnClickListener(new RouteSelectorClickListener(this, selector));
    this.prefixed = prefixed;
  }

  public void setVisibility(int visibility) {
    container.setVisibility(visibility);
  }

  public void setDistance(int distance, int units) {
    // A negative distance hides the field.
    if (distance < 0) {
      distanceView.setVisibility(View.GONE);
    } else {
      distanceView.setVisibility(View.VISIBLE);
      CharSequence text = selector.formatter.formatDistance(distance, units, false);
      ViewVisibilityUtil.setTextIfChanged(distanceView, text);
    }
  }

  public void setTime(int seconds, boolean timeUnavailable) {
    // Unavailable time hides the time and shows the optional extra view; otherwise the extra view
    // is hidden. The layout may lack that view.
    if (timeUnavailable) {
      timeView.setVisibility(View.GONE);
      if (extraView != null) {
        extraView.setVisibility(View.VISIBLE);
      }
      return;
    }
    if (seconds < 0) {
      timeView.setVisibility(View.GONE);
    } else {
      timeView.setVisibility(View.VISIBLE);
      ViewVisibilityUtil.setTextIfChanged(timeView, selector.formatter.formatDuration(seconds, false));
    }
    if (extraView != null) {
      extraView.setVisibility(View.GONE);
    }
  }

  public void setTitle(String title) {
    if (title == null) {
      titleView.setVisibility(View.GONE);
    } else {
      titleView.setVisibility(View.VISIBLE);
      // Prefixed rows wrap the title in the route_title_format string.
      if (prefixed) {
        title = selector.getContext().getString(R.string.route_title_format, title);
      }
      ViewVisibilityUtil.setTextIfChanged(titleView, title);
    }
  }

  public void bind(Trip route) {
    this.route = route;
    // Negative values from these getters hide the matching field through the setters' checks.
    setDistance(route.getDirection(), route.getRouteIndex());
    setTime(route.getInitialIndex(), route.isFrequencyBased());

    // The headsign is preferred; otherwise a generated description is used.
    if (route.getHeadsign() == null) {
      setTitle(RouteSelectorView.getRouteDescription(
          selector.getContext(), this.route, 0, route.getDirection()));
    } else {
      setTitle(route.getHeadsign());
    }
  }

  public void setSelected(boolean selected) {
    // Selection recolors all three text fields and sets the container's selected state.
    int color = container.getResources().getColor(selected ? R.color.route_row_selected : R.color.route_row_not_selected);
    titleView.setTextColor(color);
    timeView.setTextColor(color);
    distanceView.setTextColor(color);
    container.setSelected(selected);
  }

  public void setClickable(boolean clickable) {
    container.setClickable(clickable);
  }
}
