package com.google.android.googlelogin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

/**
 * Stand-in for the device's account sign-in service, which this machine does not have. It signs
 * nobody in: a credentials request comes back to the activity's onActivityResult as cancelled,
 * and an invalidation as done.
 */
public final class GoogleLoginServiceHelper {

  private GoogleLoginServiceHelper() {
  }

  /** Answers the request with RESULT_CANCELED and no token. */
  public static void getCredentials(Activity activity, int requestCode, String account,
      boolean requireGoogle, String service, boolean promptUser) {
    deliver(activity, requestCode, Activity.RESULT_CANCELED);
  }

  /** There is no token store to clear; answers with RESULT_OK. */
  public static void invalidateAuthToken(Activity activity, int requestCode, String authToken) {
    deliver(activity, requestCode, Activity.RESULT_OK);
  }

  private static void deliver(Activity activity, int requestCode, int resultCode) {
    PendingIntent result = activity.createPendingResult(requestCode, new Intent(),
        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    try {
      result.send(resultCode);
    } catch (PendingIntent.CanceledException e) {
      activity.finish();
    }
  }
}
