/*
 * Animates the camera from one state to another over a fixed duration, easing with a cosine curve.
 * Time is measured with uptime from construction. getState reports 2 while running and 0 once
 * advance has reached or passed the end, after which advance returns the target state unchanged.
 */
package com.google.android.maps.driveabout.vector;

import android.os.SystemClock;

/**
 * Cosine interleave based animated transition between two CameraState
 * values.
 */
public class TimedTransition implements CameraAnimator {
  
  private final CameraState from;
  private final CameraState to;
  
  private final int duration;
  private final long startTime;
  
  private int state;
  
  protected TimedTransition(CameraState from, CameraState to, int duration) {
    this.from = from;
    this.to = to;
    
    // A positive duration collapses to zero when the states are not within range.
    this.duration = duration > 0 && !CameraController.isWithinSnapRange(from, to) ? 0 : duration;
    startTime = SystemClock.uptimeMillis();
    
    state = 2;
  }
  
  @Override
  public int getState() {
    return state;
  }
  
  // Cosine ease-in/ease-out.
  private float easeInOut(float r) {
    // Maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends. For example, r = 0.25
    // gives about 0.146.
    return 1.0f - (((float) Math.cos(r * Math.PI) + 1.0f) * 0.5f);
  }

  @Override
  public CameraState advance(MapCamera mapCamera, CameraState current) {
    if (state == 0) {
      current = to;
    } else {
      long currentTime = SystemClock.uptimeMillis();
      // A zero duration yields a ratio of 1, so the first advance jumps straight to the target and
      // ends the transition.
      float deltaResolution = duration == 0 ? 1 : 
          (float)(currentTime - startTime) / duration;
      
      if (deltaResolution >= 1.0f) {
        state = 0;
        current = to;
      } else {
        deltaResolution = easeInOut(deltaResolution);
        // Only ratios below 1 are eased; anything at or past 1 goes straight to the target state.
        current = CameraState.interpolate(from, to, deltaResolution);
      }
    }
    
    return current;
  }
}
