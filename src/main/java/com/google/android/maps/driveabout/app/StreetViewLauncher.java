package com.google.android.maps.driveabout.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.maps.util.MapsUtils;
import app.geo.GeoPoint;
import app.geo.proj.Vector2;
import navigation2.RouteStep;

/**
 * Launcher for Street View.
 */
public class StreetViewLauncher {
  // Utility class with only a private constructor.
  private StreetViewLauncher() {
  }

  /**
   * A missing Street View handler is logged and swallowed, so callers never see the exception.
   */
  private static void startStreetViewApp(Context context, String ssv) {
    Uri uri = Uri.parse("google.streetview:" + ssv);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    // Needed because the context passed in need not be an Activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException ex) {
      MapsUtils.logError("Could not start street view app", ex);
    }
  }

  /**
   * Launches Street View for the specified route position.
   *
   * @param context the current application context
   * @param step the step that should launch Street View
   */
  public static void launchPanorama(Context context, RouteStep step) {
    String panoid = step.getInstruction();
    // Type 16 steps are left to launchPanoramaFacing; without an instruction string nothing is
    // launched.
    if (panoid != null && step.getType() != 16) {
      float direction = step.getDistance();
      // Flip the step value by 180 and wrap it into [0, 360), e.g. 90 becomes 270 and 200 becomes
      // 20.
      direction -= 180;
      if (direction < 0) {
        direction += 360;
      }

      String ssv = "panoid=" + panoid + "&cbp=1," + step.getDistance()
          + ",,0,1&title=" + Uri.encode(step.getText().toString())
          + "&dir_arrow=" + direction + "," + step.getTime();

      startStreetViewApp(context, ssv);
    }
  }

  /**
   * Launches Street View for the specified route step, and directing it to
   * face <code>location</code>.
   *
   * @param context the current application context
   * @param step the step that should launch Street View
   * @param location the map position to direct the Street View camera towards
   */
  public static void launchPanoramaFacing(
      Context context, RouteStep step, GeoPoint location) {
    String panoid = step.getInstruction();
    if (panoid != null && step.getType() == 16) {
      String ssv = "panoid=" + panoid + "&cbp=1," + step.getDistance()
          + ",,0,1&title=" + Uri.encode(step.getText().toString());

      // Only append the faceto parameter if target location is different
      // enough from the actual step position.
      Vector2 stepLocation = step.getLocation();
      // Within 10 units on both axes the step already faces the target, so faceto_ll is left out.
      if (Math.abs(stepLocation.getX() - location.getLatitude()) > 10 ||
          Math.abs(stepLocation.getY() - location.getLongitude()) > 10) {
        // E6 integers become degrees, e.g. 37422000 becomes 37.422.
        float latitude = location.getLatitude() * (1 / 1E6f);
        float longitude = location.getLongitude() * (1 / 1E6f);
        ssv += "&faceto_ll=" + latitude + "," + longitude;
      }

      startStreetViewApp(context, ssv);
    }
  }
}
