package com.google.android.maps.driveabout.app;

import android.os.Bundle;

/**
 * Interface for objects that need to save state.
 */
public interface StateSaver {
  /**
   * Asks the object to save its state.
   */
  public void saveState(Bundle bundle);
}
