/*
 * Exception with a fixed message for when no EGL configuration matches.
 */
package com.google.android.maps.driveabout.vector;

public class EglNoConfigException extends EglException {

  public EglNoConfigException() {
    super("no matching EGL configuration could be found");
  }
}
