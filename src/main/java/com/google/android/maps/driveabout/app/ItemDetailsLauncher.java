/*
 * Static helpers that open detail screens for map items. launchItemDetails handles only
 * LayerItemMarker, passing layer name, server id and location to MarkerDetailsActivity; other
 * items are ignored. launchGmmItemDetails builds a layeritemdetails URI for whatever activity
 * handles it. Both set NEW_TASK and log rather than throw when no activity accepts the intent.
 */
package com.google.android.maps.driveabout.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.google.android.maps.driveabout.vector.TileData;
import app.dataservice.GeoProtoUtil;
import app.geo.GeoPoint;
import app.geo.proj.Vector2;
import app.maps.util.MapsUtils;

public class ItemDetailsLauncher {
  private ItemDetailsLauncher() { }

  public static void launchItemDetails(Context context, TileData item) {
    if (item instanceof LayerItemMarker) {
      LayerItemMarker marker = (LayerItemMarker) item;
      launchInternalItemDetails(context,
          marker.getMenuItem().getName(),
          marker.getServerId(),
          marker.getOrigin());
    }
  }

  public static void launchGmmItemDetails(Context context, String layerId,
      String markerId, String appData, Vector2 position) {
    // The coordinate is in microdegrees and is scaled by 1e-6 into degrees; for example, 37422000
    // becomes 37.422.
    GeoPoint coordinate = GeoProtoUtil.fromTile(position);
    StringBuilder builder = new StringBuilder("google.layeritemdetails:");
    // Uri.encode escapes commas inside fields, so the commas added here stay the only separators.
    builder.append(Uri.encode(layerId)).append(',');
    builder.append(Uri.encode(markerId)).append(',');
    builder.append(coordinate.getLatitude() * 1.0E-6).append(',');
    builder.append(coordinate.getLongitude() * 1.0E-6).append(',');
    builder.append(Uri.encode(appData));

    Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse(builder.toString()));
    // NEW_TASK is required when the context is not an activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      MapsUtils.logError("Could not launch GMM item details", e);
    }
  }

  private static void launchInternalItemDetails(Context context,
      String layerId, String markerId, Vector2 position) {
    Intent intent = new Intent(context, MarkerDetailsActivity.class);
    intent.putExtra("com.google.android.maps.driveabout.LAYER_ID", layerId);
    intent.putExtra("com.google.android.maps.driveabout.SERVER_ID", markerId);
    // Unlike the URI above, these extras carry raw E6 integers.
    intent.putExtra("com.google.android.maps.driveabout.LAT_E6", position.getLatE6());
    intent.putExtra("com.google.android.maps.driveabout.LNG_E6", position.getLngE6());
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      MapsUtils.logError("Could not launch internal item details", e);
    }
  }
}
