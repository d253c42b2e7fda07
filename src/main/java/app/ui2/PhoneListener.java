package app.ui2;

/**
 * Receives the phone number entered on the phone screen.
 */
public interface PhoneListener {
  /** The number, normalized to its dialable form. */
  void onPhoneEntered(String number);
}
