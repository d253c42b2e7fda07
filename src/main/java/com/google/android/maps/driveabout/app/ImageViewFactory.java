/*
 * Supplies a ViewSwitcher with new image views, built in the context of the given navigation image
 * view, each filling its parent frame.
 */
package com.google.android.maps.driveabout.app;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

final class ImageViewFactory implements ViewSwitcher.ViewFactory {
  private final NavigationImageView view;

  ImageViewFactory(NavigationImageView view) {
    this.view = view;
  }

  public View makeView() {
    ImageView v = new ImageView(view.getContext());
    v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
        FrameLayout.LayoutParams.FILL_PARENT));
    // Color 0 is fully transparent, so the area around the fitted image shows through.
    v.setBackgroundColor(0);
    v.setScaleType(ImageView.ScaleType.FIT_CENTER);
    return v;
  }
}
