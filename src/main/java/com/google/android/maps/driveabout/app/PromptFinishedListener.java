/*
 * Chains voice prompts: when one finishes, the owner's pending prompt is played next, or the
 * current prompt is cleared if none is waiting.
 */
package com.google.android.maps.driveabout.app;

import alerts.FinishedListener;
import alerts.Alert;

/**
 * Plays the pending prompt once the current one has finished.
 */
final class PromptFinishedListener implements FinishedListener {
  final VolumeController owner;

  PromptFinishedListener(VolumeController owner) {
    this.owner = owner;
  }

  @Override
  public void onFinished(Alert update) {
    Alert prompt;
    // Locking the owner makes reading, clearing and playing pendingPrompt one step for any other
    // code that also locks it.
    synchronized (owner) {
      if (owner.pendingPrompt != null) {
        prompt = owner.pendingPrompt;
        owner.pendingPrompt = null;
        owner.playPrompt(prompt);
      } else {
        owner.currentPrompt = null;
      }
    }
  }
}
