package com.google.googlenav.ui.view.android;

import android.view.View;

import app.dialogs.ActionHandler;
import dialog.ViewHandle;
import geometry.Point;
import app.input.KeyPress;
import app.input.MotionSample;
import app.ui4.CanvasBounds;

/**
 * An Android view used as a touch target. Clicks on the view are passed to
 * the action handler, if there is one.
 */
public class ActionButtonView
    implements View.OnClickListener, ViewHandle {

  /**
   * Only clicks are handled. Motion, key and hit tests always return false, so those events fall
   * through to other targets.
   */
  private final View view;
  private final ActionHandler listener;

  public ActionButtonView(View inView, ActionHandler listener) {
    this.view = inView;
    this.listener = listener;
    // This replaces any click listener the view already had.
    view.setOnClickListener(this);
  }

  @Override
  public boolean update(int motionEvent) {
    // Not handled here.
    return false;
  }

  @Override
  public void paint(Point p, CanvasBounds cb) {
    // NOP
  }

  @Override
  public void dispose() {
    // GONE also frees the view's layout space.
    view.setVisibility(View.GONE);
  }

  @Override
  public boolean handleMotion(MotionSample sample) {
    // Only clicks are handled.
    return false;
  }

  @Override
  public boolean isScreenAnchored() {
    // NOP
    return false;
  }

  @Override
  public int[] getExtent() {
    // Before the first measure pass this gives {0, 0}.
    return new int[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
  }

  @Override
  public boolean processKey(KeyPress keyEvent) {
    // Not handled here.
    return false;
  }

  @Override
  public boolean contains(int x, int y) {
    // NOP - only clicks are handled.
    return false;
  }

  @Override
  public void setEnabled(boolean enabled) {
    view.setEnabled(enabled);
  }

  @Override
  public void onClick(View v) {
    // With no handler, clicks are ignored.
    if (null != listener) {
      listener.onAction(this);
    }
  }

  @Override
  public void onRelease() {
    // NOP
  }

}
