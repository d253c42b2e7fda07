package com.google.googlenav.ui.wizard.android;

import android.content.Intent;

/**
 * Return handler for the address popup intent. Extracts the string
 * representation of the address and calls AddressStep with it.
 */
class AddressResultHandler extends ResultHandler {
  AddressResultHandler(AddressStep owner) {
    super(owner);
  }

  @Override
  public int getRequestCode() {
    // Must differ from UriResultHandler's 5 so the dispatcher routes each result to its own
    // handler.
    return 6;
  }

  @Override
  public void handleResult(int arg0, int arg1, Intent arg2) {
    // Key must match EnterAddressActivity. The typed text is reported to the step as command 809.
    String address = arg2.getStringExtra("ADDRESS_EXTRA");
    owner.onResult(809, -1, address);
  }
}
