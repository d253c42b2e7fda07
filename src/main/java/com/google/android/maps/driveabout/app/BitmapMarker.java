package com.google.android.maps.driveabout.app;

import android.graphics.Bitmap;
import com.google.android.maps.driveabout.vector.LabelContent;
import app.geo.GeoPoint;
import app.geo.proj.Vector2;

/**
 * A marker that shows a bitmap at a location.
 */
public class BitmapMarker extends LabelContent {

    /**
     * Creates a new marker.
     *
     * @param location The location to display the marker
     * @param bitmap The Bitmap display at the location
     */
    public BitmapMarker(GeoPoint location, Bitmap bitmap, int height, int width,
                        String name, String description) {
      // The position is built as (latitude, longitude), and height is passed before width.
      super(Vector2.of(location.getLatitude(), location.getLongitude()),
          bitmap, null, height, width, name, description);
    }
}
