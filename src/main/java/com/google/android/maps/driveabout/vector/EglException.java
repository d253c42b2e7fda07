package com.google.android.maps.driveabout.vector;

/**
 * An EGL call failed, with the EGL error code or a message.
 */
public class EglException extends Exception {

  public EglException(int error) {
    super("EGL error 0x" + Integer.toHexString(error));
  }

  public EglException(String message) {
    super(message);
  }
}
