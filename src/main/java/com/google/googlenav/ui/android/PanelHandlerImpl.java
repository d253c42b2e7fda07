package com.google.googlenav.ui.android;

import android.app.Activity;

import app.ui4.CanvasBounds;
import app.ui4.PanelHandler;

import com.google.googlenav.android.AndroidGmmApplication;
import com.google.googlenav.android.AndroidGmmDelegate;

/**
 * The panel of the map screen on Android: its title, followed by its text, is shown as the title
 * of the map activity when the panel is refreshed. It takes no text input.
 */
public final class PanelHandlerImpl implements PanelHandler {
  private final AndroidGmmApplication application;
  private String title;
  private String text;
  private CanvasBounds model;

  public PanelHandlerImpl(AndroidGmmApplication application) {
    this.application = application;
  }

  private Activity getActivity() {
    AndroidGmmDelegate delegate = (AndroidGmmDelegate) application.getDelegate();
    return delegate == null ? null : delegate.getState().getActivity();
  }

  public void setText(String value) {
    text = value;
  }

  /** The surface the panel's content is drawn on. */
  public void setModel(CanvasBounds model) {
    this.model = model;
  }

  public boolean isEditable() {
    return false;
  }

  public void refresh() {
    final Activity activity = getActivity();
    if (activity != null) {
      final String shown = (title == null ? "" : title)
          + (text == null || text.length() == 0 ? "" : " " + text);
      activity.runOnUiThread(new Runnable() {
        public void run() {
          activity.setTitle(shown);
        }
      });
    }
  }

  public void setTitle(String value) {
    title = value;
  }

  public boolean isVisible() {
    Activity activity = getActivity();
    return activity != null && activity.hasWindowFocus();
  }
}
