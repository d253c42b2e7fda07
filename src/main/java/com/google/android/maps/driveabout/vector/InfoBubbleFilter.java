package com.google.android.maps.driveabout.vector;

/**
 * Simple predicate interface for {@link InfoBubble}.
 */
public interface InfoBubbleFilter {
  /**
   * Returns true to keep the candidate.
   */
  boolean accept(InfoBubble candidate);
}
