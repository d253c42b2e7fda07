/*
 * Keeps a view anchored above a map point. paint centres the view horizontally on the point with
 * its bottom edge on it and relays out only when that position changes. getExtent measures the
 * view within the map's bounds, which sets the measured sizes paint uses. Most input and state
 * hooks do nothing and report false.
 */
package com.google.googlenav.ui.view.android;

import android.view.View;
import android.widget.AbsoluteLayout;

import app.input.KeyPress;
import app.input.MotionSample;
import app.ui4.CanvasBounds;

import geometry.Point;

import app.dialogs.ActionHandler;
import dialog.ViewHandle;

import com.google.googlenav.ui.android.ActionClickListener;
import com.google.googlenav.ui.android.AndroidView;

/**
 * An Android view placed on the map at absolute coordinates. A removable view is added to the map
 * view on construction and removed on dispose. Any other view is only set to GONE.
 */
public class PositionedView implements ViewHandle {
  /**
   * Starts at (0, 0), so a first paint whose computed position is also (0, 0) triggers no layout.
   */
  private final Point lastPosition = new Point();

  protected final View view;
  private final AndroidView mapView;
  private final boolean removable;

  public PositionedView(View view, AndroidView mapView, boolean removable) {
    this.view = view;
    this.mapView = mapView;
    this.removable = removable;
    if (removable) {
      mapView.addView(view);
    }
  }

  /**
   * Only x and y are applied; w and h are ignored. The view's layout params must be AbsoluteLayout
   * params.
   */
  public void layoutAt(int x, int y, int w, int h) {
    AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
    layoutParams.x = x;
    layoutParams.y = y;
    mapView.requestRelayout();
  }

  @Override
  public void paint(Point p, CanvasBounds bounds) {
    view.setVisibility(View.VISIBLE);
    // The measured size must already be set, for example by getExtent. A point (100, 200) with a
    // 40 by 30 view gives (80, 170), putting the bottom centre on the point.
    int newX = p.x - (view.getMeasuredWidth() / 2);
    int newY = p.y - view.getMeasuredHeight();
    // Comparing with the last position skips invalidation and relayout while the view stays put.
    if (lastPosition.x != newX || lastPosition.y != newY) {
      mapView.invalidate();
      lastPosition.setLocation(newX, newY);
      layoutAt(newX, newY, 0, 0);
    }
  }

  public void applyStyle(ActionHandler handler) {
    ActionClickListener.bind(view, handler, this);
  }

  @Override
  public void setEnabled(boolean visible) {
  }

  @Override
  public boolean isScreenAnchored() {
    return false;
  }

  @Override
  public boolean contains(int x, int y) {
    return false;
  }

  @Override
  public boolean processKey(KeyPress c) {
    return false;
  }

  @Override
  public boolean handleMotion(MotionSample s) {
    return false;
  }

  @Override
  public void dispose() {
    if (removable) {
      mapView.removeView(view);
    } else {
      view.setVisibility(View.GONE);
    }
  }

  @Override
  public void onRelease() {
  }

  @Override
  public boolean update(int c) {
    return false;
  }

  @Override
  public int[] getExtent() {
    // AT_MOST with the map's size lets the view take its natural size while keeping it no larger
    // than the map.
    int hSpec = View.MeasureSpec.makeMeasureSpec(mapView.getWidth(), View.MeasureSpec.AT_MOST);
    int vSpec = View.MeasureSpec.makeMeasureSpec(mapView.getHeight(), View.MeasureSpec.AT_MOST);
    view.measure(hSpec, vSpec);

    return new int[] { view.getMeasuredWidth(), view.getMeasuredHeight() };
  }
}
