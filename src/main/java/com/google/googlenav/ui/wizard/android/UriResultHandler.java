package com.google.googlenav.ui.wizard.android;

import android.content.Intent;

/**
 * Return handler for the picker intent that returns a location URI. Extracts
 * the string representation of the address and calls AddressStep with it.
 */
class UriResultHandler extends ResultHandler {
  UriResultHandler(AddressStep owner) {
    super(owner);
  }

  @Override
  public int getRequestCode() {
    // Must differ from AddressResultHandler's 6 so each result is routed to its own handler.
    return 5;
  }

  /**
   * Only reached with non-null data, because ResultHandler filters canceled and empty results. The
   * resolved address goes to the step as command 807.
   */
  @Override
  public void handleResult(int arg0, int arg1, Intent arg2) {
    String address = owner.activity.getActivity().queryDataColumn(arg2.getData());
    owner.onResult(807, -1, address);
  }
}
