/*
 * Lists a trip's stops from the current step onward. setRoute replaces the route, step events move
 * the start offset forward, and registered observers are told to refresh whenever either changes.
 */
package com.google.android.maps.driveabout.app;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;

import navigation2.Trip;
import navigation2.RouteStep;

/**
 * List adapter for a list of route directions.
 */
public class DirectionsListAdapter implements ListAdapter {

  private Trip route;
  private int startOffset;
  /**
   * DataSetObservers, guarded by locking the list itself during registration and notification.
   */
  private final ArrayList observers = new ArrayList();

  public void onRouteStepChanged(RouteStep stepEvent) {
    // Only a step that is the very object stored at its index in the current route moves the
    // offset; an unchanged index sends no notification.
    if (route != null && route.getStop(stepEvent.getIndex()) == stepEvent) {
      if (startOffset != stepEvent.getIndex()) {
        startOffset = stepEvent.getIndex();
        notifyObservers();
      }
    }
  }

  public boolean setRoute(Trip newRoute) {
    // Identity comparison: passing the same Trip again returns false and keeps the offset, while a
    // different one resets the offset to 0 and notifies.
    if (newRoute != route) {
      route = newRoute;
      startOffset = 0;
      notifyObservers();
      return true;
    }
    return false;
  }

  private void notifyObservers() {
    synchronized (observers) {
      for (int i = 0; i < observers.size(); i++) {
        ((DataSetObserver) observers.get(i)).onChanged();
      }
    }
  }

  @Override
  public boolean areAllItemsEnabled() {
    return true;
  }

  @Override
  public int getCount() {
    // Counts only the stops from startOffset on; for example 12 stops with offset 5 gives 7 rows.
    return route == null ? 0 : route.getStopCount() - startOffset;
  }

  @Override
  public Object getItem(int position) {
    position += startOffset;
    return route == null ? null : route.getStop(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are absolute stop indexes, so row 0 at offset 5 has id 5, which keeps ids stable as the
    // offset moves.
    return startOffset + position;
  }

  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    DirectionsListItem directionsListItem;
    if (convertView != null && convertView instanceof StepDescriptionView) {
      directionsListItem = (DirectionsListItem) convertView;
    } else {
      directionsListItem = new DirectionsListItem(parent.getContext());
    }

    directionsListItem.setStep(route.getStop(startOffset + position));
    directionsListItem.setUnits(route.getRouteIndex());
    directionsListItem.setHighlighted(position == 0);
    return directionsListItem;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean isEmpty() {
    return route == null || getCount() == 0;
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    synchronized (observers) {
      // Removing first keeps an observer from being added twice.
      observers.remove(observer);
      observers.add(observer);
    }
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    synchronized (observers) {
      observers.remove(observer);
    }
  }
}
