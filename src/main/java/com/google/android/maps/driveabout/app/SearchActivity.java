package com.google.android.maps.driveabout.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.descriptors.DescriptorRegistry;
import app.geo.proj.BoundingRect;
import app.geo.proj.CoordList;
import app.geo.proj.Vector2;
import app.geo.proj.Shape;
import app.geo.proj.TriangleSlice;
import app.location.ExtendedLocation;
import navigation2.StopInfo;
import app.tags.ProtoMessage;

import java.io.IOException;

public class SearchActivity extends Activity {
  // Search suggestion history provider.
  private static final Uri SEARCH_HISTORY_URI = Uri.parse("content://com.google.android.m4ps.SearchHistoryProvider/suggestions");
  
  /**
   * Creates a new bounding rectangle, containing both p0 and p1. If p1 is too
   * far from p0, it is first moved towards p0.
   * 
   * @param p0 The first corner.
   * @param p1 The second corner.
   * @return the new rectangle
   */
  private static BoundingRect clampBounds(Vector2 p0, Vector2 p1) {
    // k is the corner distance divided by the length of p0. Above 10000, p1 is interpolated toward
    // p0 by 10000 / k, for example by 0.5 when k is 20000.
    int SEARCH_RADIUS_LIMIT = 10000;
    float boundDist = p0.length();
    float d = p0.distanceTo(p1);
    float k = d / boundDist;
    if (k > SEARCH_RADIUS_LIMIT) {
      p1 = p0.interpolate(p1, SEARCH_RADIUS_LIMIT / k);
    }
    return BoundingRect.fromCorners(p0, p1);
  }

  /**
   * Saves search history.
   */
  public static void saveSearchHistory(Context context, String query) {
    if (Build.VERSION.SDK_INT <= 4 || TextUtils.isEmpty(query)) {
      // Search history is only saved above API level 4.
      return;
    }
    // Normalized before both delete and insert, so queries differing only in case or outer spaces
    // share one row.
    query = query.toLowerCase().trim();

    // Save search history.
    ContentResolver resolver = context.getContentResolver();
    // Removing the existing row first leaves one row per query, the latest insert.
    resolver.delete(SEARCH_HISTORY_URI, "data1=?", new String[] { query });
    
    ContentValues values = new ContentValues();
    values.put("data1", query);
    resolver.insert(SEARCH_HISTORY_URI, values);
  }

  private void handleSearchIntent(Intent intent) {
    String action = intent.getAction();
    if (Intent.ACTION_SEARCH.equals(action)) {
      // The copy keeps the query and extras, and its flags are cleared before forwarding.
      Intent mIntent = new Intent(intent);
      mIntent.setClassName("com.google.android.apps.maps",
                           "com.google.android.maps.MapsActivity");
      mIntent.setFlags(0);
      startActivity(mIntent);
    }
    // Finishes whatever the action, so this activity only forwards searches.
    this.finish();
  }

  /**
   * Appends current viewport to the intent data.
   * 
   * @param data extras bundle
   * @param controller navigation controller
   * @param shape explicit focus area, or null
   */
  public static void putViewport(Bundle data, NavigationController controller, Shape shape) {
    BoundingRect aroundRect = null;
    // Route polyline, starting one step back
    TriangleSlice slice = controller.getStepAtDistance(-1);
    // Starts one index further back, clamped at 0. There is no polyline after arrival or without a
    // route.
    CoordList routeCoords = slice != null && !controller.isArrived()
      ? new TriangleSlice(slice.getBuffer(), Math.max(0, slice.getStart() - 1), slice.getEnd()).copy() 
      : null;

    if (shape != null) {
      // explicit focus area specified
      aroundRect = shape.bounds();
    } else {
      // Without a shape, the route slice sets the focus. Without a route, the last fix does,
      // stretched toward the next waypoint when it has a point.
      slice = controller.getStepAtDistance(10000);
      if (slice != null){
        aroundRect = slice.bounds();
      }
      else if (controller.getLastLocation() != null) {
        // there is no route, but set the focus around the last location fix
        ExtendedLocation fix = controller.getLastLocation();
        Vector2 p0 = Vector2.fromLatLng(fix.getLatitude(), fix.getLongitude());
        StopInfo nw = controller.getNextWaypoint();
        if (nw != null && nw.getPoint() != null) {
          Vector2 p1 = Vector2.of(nw.getPoint().getLatitude(), nw.getPoint().getLongitude());
          aroundRect = clampBounds(p0, p1);
        }
        else {
          // no destination
          aroundRect = BoundingRect.inflate(p0, 1);
        }
      }
    }

    // No extras are written when there is no shape, route or location fix.
    if (aroundRect != null) {
      putCameraExtras(data, routeCoords, aroundRect);
    } 
  }

  private static void putCameraExtras(Bundle out, CoordList routeCoords,
      final BoundingRect aroundRect) {
    Vector2 center = aroundRect.center();
    out.putInt("centerLatitude", center.getLatE6());
    out.putInt("centerLongitude", center.getLngE6());
    // Rectangle extents converted to E6 degrees
    int latSpan = (int) (aroundRect.getHeight() * Math.cos(center.getLatitude() * 0.017453292519943295)
        * 5.8516723170686385e-09 * 57.29577951308232 * 1E06);
    int lngSpan = (int) (aroundRect.getWidth() * 5.8516723170686385e-09 * 57.29577951308232 * 1E06);
    // Both spans get a 10% margin and are never below 17986.
    out.putInt("latitudeSpan", Math.max(17986, (int) (latSpan * 1.1f)));
    out.putInt("longitudeSpan", Math.max(17986, (int) (lngSpan * 1.1f)));
    out.putBoolean("skipSearchWizardOnBack", true);
    if (routeCoords != null) {
      byte[] routePolyline = encodeRoute(routeCoords);
      // A failed encoding drops only the polyline. The camera extras stay.
      if (routePolyline != null) {
        out.putByteArray("routePolyline", routePolyline);
      }
    }
  }

  /**
   * Packs each point as big-endian latitude then longitude, 8 bytes per point. For example, latE6
   * 1000000 (0x000F4240) is written as 00 0F 42 40.
   */
  static byte[] encodeRoute(CoordList routeCoords) {
    ProtoMessage line = new ProtoMessage(DescriptorRegistry.shapeDescriptor);
    line.setInt(1, 2);
    
    ProtoMessage style = line.addMessage(3);
    style.setInt(5, 0xC040A8FF);
    style.setInt(4, 5);
    
    int size = routeCoords.size();
    byte[] blob = new byte[size * 8];
    int k = 0;
    Vector2 pos = new Vector2();
    int latE6, lngE6, idx;
    for (idx = 0; idx < size; idx++) {
      routeCoords.getPoint(idx, pos);
      latE6 = pos.getLatE6();
      lngE6 = pos.getLngE6();
      
      // store coords as two 32-bit fixed-point values
      blob[k++] = (byte)(latE6 >> 24);
      blob[k++] = (byte)(latE6 >> 16);
      blob[k++] = (byte)(latE6 >> 8);
      blob[k++] = (byte)latE6;
      blob[k++] = (byte)(lngE6 >> 24);
      blob[k++] = (byte)(lngE6 >> 16);
      blob[k++] = (byte)(lngE6 >> 8);
      blob[k++] = (byte)lngE6;
    }
    style.setBytes(6, blob);
    line.setMessage(3, style);
    
    byte[] routePolyline = null;
    try {
      // On IOException the result is null, and the caller omits the polyline.
      routePolyline = line.toByteArray();
    } catch (IOException e) {
      // ignore, pass as null
    }
    return routePolyline;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handleSearchIntent(getIntent());
  }
}
