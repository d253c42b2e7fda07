package com.google.android.datamessaging;

/**
 * Stand-in for the device's push data-messaging service, which this machine does not have: only
 * the error value that a registration result carries when it succeeded.
 */
public final class DataMessagingError {
  /** The "push_message_error" extra of a successful registration. */
  public static final String NONE = "NONE";

  private DataMessagingError() {
  }
}
