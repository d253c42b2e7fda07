package com.google.android.maps.driveabout.app;

import android.view.View;
import android.view.animation.Animation;

/**
 * An AnimationListener that may be used to hide a View.
 */
public class HideOnAnimationEndListener implements Animation.AnimationListener {
  private final View target;
  public HideOnAnimationEndListener(View v) {
    target = v;
  }
  
  @Override
  public void onAnimationEnd(Animation animation) {
    // GONE removes the view from layout, not just from sight. Start and repeat events are ignored.
    target.setVisibility(View.GONE);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
    // Do nothing.
  }

  @Override
  public void onAnimationStart(Animation animation) {
    // Do nothing.
  }
}
