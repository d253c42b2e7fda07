/*
 * Base for AddressStep's activity-result callbacks. onResult drops canceled results and results
 * with no data intent, and passes the rest to handleResult, which subclasses implement to call
 * back into the owner step.
 */
package com.google.googlenav.ui.wizard.android;

import android.app.Activity;
import android.content.Intent;

import com.google.googlenav.android.ActivityResultListener;

/**
 * Adapter that wraps an AddressStep and provides an ActivityResultListener interface.
 */
abstract class ResultHandler implements ActivityResultListener {
  ResultHandler(AddressStep owner) {
    this.owner = owner;
  }

  final AddressStep owner;

  protected abstract void handleResult(int arg0, int arg1, Intent arg2);

  @Override
  public void onResult(int requestCode, int resultCode, Intent data) {
    // A null data intent is skipped even when the result is OK, so handleResult can read extras or
    // data without a null check.
    if (resultCode != Activity.RESULT_CANCELED && data != null) {
      handleResult(requestCode, resultCode, data);
    }
  }
}
