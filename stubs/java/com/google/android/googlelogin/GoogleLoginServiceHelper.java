package com.google.android.googlelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * Stand-in for the device's account sign-in service, which this machine does not have. It signs
 * in the account that the maps.account system property names: a credentials request comes back
 * as done (RESULT_OK) with that account ("authAccount") and a token for it and the asked service
 * ("authtoken"), or as cancelled when no account is named. An invalidation comes back as done.
 * The answer reaches the activity's onActivityResult on the main looper, as the service's would.
 */
public final class GoogleLoginServiceHelper {

  private GoogleLoginServiceHelper() {
  }

  /** Signs in the named account, or answers RESULT_CANCELED without one. */
  public static void getCredentials(Activity activity, int requestCode, String account,
      boolean requireGoogle, String service, boolean promptUser) {
    String name = System.getProperty("maps.account", "");
    Intent result = new Intent();
    if (name.length() > 0) {
      result.putExtra("authAccount", name);
      result.putExtra("authtoken", service + ":" + name);
    }
    deliver(activity, requestCode,
        name.length() > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
  }

  /** There is no token store to clear; answers with RESULT_OK. */
  public static void invalidateAuthToken(Activity activity, int requestCode, String authToken) {
    deliver(activity, requestCode, Activity.RESULT_OK, new Intent());
  }

  /** Hands the result to the activity's onActivityResult once the main looper runs. */
  private static void deliver(final Activity activity, final int requestCode,
      final int resultCode, final Intent data) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        try {
          Method result = Activity.class.getDeclaredMethod("onActivityResult",
              new Class[] {int.class, int.class, Intent.class});
          result.setAccessible(true);
          result.invoke(activity,
              new Object[] {new Integer(requestCode), new Integer(resultCode), data});
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    });
  }
}
