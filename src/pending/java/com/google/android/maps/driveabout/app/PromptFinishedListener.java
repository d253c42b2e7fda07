package com.google.android.maps.driveabout.app;

import guidance.RouteListener;
import guidance.RouteUpdate;

/**
 * Plays the pending prompt once the current one has finished.
 */
final class PromptFinishedListener implements RouteListener {
  final VolumeController owner;

  PromptFinishedListener(VolumeController owner) {
    this.owner = owner;
  }

  @Override
  public void onFinished(RouteUpdate update) {
    RouteUpdate prompt;
    // Locking on owner makes taking and clearing pendingPrompt one step for any code that also
    // locks owner. The finished update argument is ignored.
    synchronized (owner) {
      if (owner.pendingPrompt != null) {
        prompt = owner.pendingPrompt;
        owner.pendingPrompt = null;
        owner.playPrompt(prompt);
      } else {
        // No prompt is waiting, so currentPrompt is cleared.
        owner.currentPrompt = null;
      }
    }
  }
}
