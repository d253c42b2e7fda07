package com.google.android.maps.driveabout.app;

import android.net.Uri;

import app.geo.GeoPoint;
import html.TextUtil;
import navigation2.StopInfo;

import java.util.ArrayList;

/**
 * Utilities for interpreting google.navigation: scheme URIs.
 * <p>
 * The {@code google.navigation:} scheme is read as a query with the
 * parameters {@code ll} (latitude,longitude), {@code q} (address),
 * {@code title}, {@code token}, any number of {@code altvia}
 * (latitude,longitude) waypoints, and {@code resume=true} to resume
 * navigation.
 * <p>
 * http: links with {@code nav=1} and a {@code daddr} parameter are accepted
 * as well.
 */
public class NavigationIntentUri {

  /** The original URI being parsed. */
  private final String uri;

  /** The waypoints set by {@link #parse} */
  private StopInfo[] waypoints;

  /** The mode set by {@link #parse} */
  private int mode;

  /** True if the {@link #resume} was indicated. */
  private boolean resume;

  /** True if the link was a transformed http:// URI. */
  private boolean httpLink;

  /**
   * @param uri A URI with the google.navigation: or http: scheme.
   */
  public NavigationIntentUri(String uri) {
    // Encode "+" as an escaped space.
    this.uri = uri.replace("+", "%20");
  }

  /**
   * Builds a Uri to allow others to navigate to the given point, using the
   * given mode.
   *
   * @param routeOption The point to navigate to.
   * @param mode 0 to leave out the mode, 2 for walking, otherwise driving.
   * @return A URI containing the args.
   */
  public static Uri buildUri(StopInfo routeOption, int mode) {
    return buildUri(new StopInfo[] {routeOption}, mode);
  }

  /**
   * Builds a Uri to allow others to navigate the given list of waypoints, using
   * the given mode for the entire trip.
   *
   * @param waypoints The points to navigate between. The last element of this
   *     array is the destination.
   * @param mode 0 to leave out the mode, 2 for walking, otherwise driving.
   * @return A URI containing the args.
   */
  public static Uri buildUri(StopInfo[] waypoints, int mode) {
    Uri.Builder builder = new Uri.Builder()
        .scheme("google.navigation")
        .path("/")
        .authority("")  // "google.navigation:///"
        .fragment("");  // "google.navigation:///#"
        
    int i = 0;
    
    // Add "altvia"s for all the waypoints.
    for (; i < waypoints.length - 1; ++i) {
      GeoPoint point = waypoints[i].getPoint();
      // Intermediate waypoints without a point are dropped, since altvia carries only coordinates.
      if (point != null) {
        builder.appendQueryParameter("altvia", formatLatLng(point));
      }
    }
    
    // False only for an empty array, which leaves at most the mode in the URI.
    if (i < waypoints.length) {
      StopInfo waypoint = waypoints[i];
      
      // Add either the "ll" or "q" for the last point.
      GeoPoint point = waypoint.getPoint();
      // When the last point has both coordinates and an address, both ll and q are written.
      if (point != null) {
        builder.appendQueryParameter("ll", formatLatLng(point));
      }
      String address = waypoint.getAddress();
      if (address != null) {
        builder.appendQueryParameter("q", address);
      }
      
      // Add an optional title for the last point.
      String title = waypoint.getTitle();
      if (title != null) {
        builder.appendQueryParameter("title", title);
      }
      // Add an optional token for the last point.
      String token = waypoint.getToken();
      if (token != null) {
        builder.appendQueryParameter("token", token);
      }
    }
    
    // Append the mode of transportation: "mode=d"/"mode=w".
    if (mode != 0) {
      builder.appendQueryParameter("mode", 
          mode == 2 ? "w" : "d");
    }
    return builder.build();
  }

  /**
   * Latitude comes first, the order parseLatLng reads back.
   */
  private static String formatLatLng(GeoPoint point) {
    return TextUtil.formatCoordinate(point.getLatitude()) + ","
        + TextUtil.formatCoordinate(point.getLongitude());
  }

  /**
   * @param scheme The URI scheme to interpret ("google.navigation" or "http").
   * @return True if the scheme is supported.
   */
  public static boolean isNavigationScheme(String scheme) {
    return "google.navigation".equals(scheme) || "http".equals(scheme);
  }

  /**
   * @param latlng A comma-separated lat/lng in decimal degrees.
   * @return A decoded GeoPoint, or null if malformed.
   */
  private GeoPoint parseLatLng(String latlng) {
    // Fields after the second are ignored. Fewer than two fields give null.
    String[] fields = latlng.split(",");

    try {
      if (fields != null && fields.length >= 2) {
        double lat = Double.parseDouble(fields[0]);
        double lng = Double.parseDouble(fields[1]);

        // The cast truncates toward zero: 1.5 degrees becomes 1500000.
        return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
      }
    } catch (NumberFormatException e) {
      // Malformed numbers yield null.
    }
    return null;
  }

  /**
   * Converts an http://maps.google.com?nav=1 link into a
   * google.navigation:?q=destination form.
   *
   * @return True if the link was successfully parsed, false if it is not such
   *     a link.
   */
  private boolean parseHttpLink() {
    // Cheap string checks run first, so other URIs skip Uri.parse.
    if (!(uri.startsWith("http:") && uri.contains("?"))) {
      return false;
    }

    Uri uri_ = Uri.parse(uri);
    // Only a link with nav=1 and a daddr becomes a single, address-only destination.
    if (!"1".equals(uri_.getQueryParameter("nav"))) {
      return false;
    }
    String daddr = uri_.getQueryParameter("daddr");
    if (daddr == null) {
      return false;
    }
    // The direction flag is read but not used.
    uri_.getQueryParameter("dirflg");
    mode = 0;

    waypoints = new StopInfo[] {new StopInfo(daddr, null, null, null)};
    return true;
  }

  /**
   * Parses the current URI as a google.navigation: formatted link. This can
   * parse both URIs as well as URLs.
   *
   * @return True if the link was successfully parsed.
   */
  public boolean parse() {
    // Special case: http:// -> google.navigation:
    if (parseHttpLink()) {
      httpLink = true;
      return true;
    }
    
    if (!uri.startsWith("google.navigation:")) {
      return false;
    }
    // Without a '?', the remainder is the whole query: google.navigation:q=Paris is parsed as
    // /?q=Paris.
    String subUri = uri.substring("google.navigation:".length());
    
    // Not all navigation-scheme URIs contain additional form data.
    Uri uri_;
    if (subUri.contains("?") && subUri.startsWith("/")) {
      uri_ = Uri.parse(uri);
    } else if (subUri.startsWith("?")) {
      uri_ = Uri.parse("/" + subUri);
    } else {
      uri_ = Uri.parse("/?" + subUri);
    }

    // Check for resume navigation.
    String booleanValue = uri_.getQueryParameter("resume");
    // A resume parse leaves waypoints null, so getDestination returns null.
    if (booleanValue != null && booleanValue.equals("true")) {
      resume = true;
      return true;
    }

    // Check for a direct-provided lat/lng.
    GeoPoint latlng = null;
    String latlngKey = uri_.getQueryParameter("ll");
    // A present but malformed ll rejects the whole URI instead of falling back to q.
    if (latlngKey != null) {
      latlng = parseLatLng(latlngKey);
      if (latlng == null) {
        return false;
      }
    }

    ArrayList waypointList = new ArrayList();
    for (String altViaKey : uri_.getQueryParameters("altvia")) {
      GeoPoint viaPoint = parseLatLng(altViaKey);
      // Any malformed altvia rejects the whole URI.
      if (viaPoint == null) {
        return false;
      }
      StopInfo option = new StopInfo(viaPoint);
      option.setType(2);
      waypointList.add(option);
    }

    // The mode parameter is read but not used.
    uri_.getQueryParameter("mode");
    mode = 0;

    String address = uri_.getQueryParameter("q");
    String title = uri_.getQueryParameter("title");
    String token = uri_.getQueryParameter("token");

    // A destination needs coordinates or an address. A title or token alone is rejected.
    if (latlng == null && address == null) {
      return false;
    }

    // Construct the waypoints.
    waypointList.add(new StopInfo(address, latlng, title, token));
    waypoints = (StopInfo[]) waypointList.toArray(new StopInfo[waypointList.size()]);
    return true;
  }

  /**
   * @return The destination for this URI, null if malformed or absent.
   */
  public StopInfo getDestination() {
    // Null before a successful parse and after a resume-only parse.
    return waypoints != null && waypoints.length > 0
        ? waypoints[waypoints.length - 1] : null;
  }

  /**
   * @return The waypoints; the last one is the destination.
   */
  public StopInfo[] getWaypoints() {
    return waypoints;
  }

  /**
   * @return The route mode.
   */
  public int getMode() {
    return mode;
  }

  /** @return True if the URI is just to resume navigation. */
  public boolean isResume() {
    return resume;
  }

  /** @return True if the URI was originally an http:// URI. */
  public boolean isHttpLink() {
    return httpLink;
  }
}
