package com.google.googlenav.android;

import app.dialog.MessageModel;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;

import com.google.googlenav.ui.view.android.ProgressDialogView;

import app.ui3.DirectionsWizard;
import app.ui3.Result;

import app.model.DirectionsRoute;
import app.model.DriveSegment;
import app.model.EndpointPair;
import app.model.FileEntry;
import app.model.NavSettings;
import app.model.RequestSpec;
import app.model.RouteDirections;
import app.model.StringTable;
import app.model.WalkSegment;
import app.model.Waypoint;

import routes.RoutePath;

import app.suggest.SuggestManager;

import app.descriptors.DescriptorRegistry;

import app.tags.ProtoMessage;

import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.MapController;
import app.ui4.NamedKey;
import app.ui4.TypeTag;
import app.ui4.UiHelper;

import app.browser2.FriendsLayer;
import app.browser2.AbstractItemPanel;
import app.browser2.LayerManager;


import app.geo.CameraUpdate;
import app.geo.GeoPoint;
import app.geo.ZoomLevel;

import logging.Logger;

import html.TextUtil;

import navigation.NavigationUri;

import java.io.IOException;
import java.util.Set;

/**
 * Routines for interpreting launch intents.
 */
public class IntentHandler {

  /** The activity whose intents are handled */
  private final MapsActivityHost host;

  /** The map controller being used */
  private final MapController controller;

  /**
   * Creates a new IntentHandler instance
   * @param activity the Activity for which this class's methods are called
   * @param actionController the controller being used
   */
  public IntentHandler(MapsActivityHost activity, MapController actionController) {
    this.host = activity;
    this.controller = actionController;
  }

  /**
   * Dispatches a VIEW Intent according to the data in it.
   *
   * @return a code for the kind of content handled, or -1 if no recognized content was found
   */
  private int dispatchIntent(Intent intent) {
    // Handlers signal malformed input with IllegalArgumentException, and any such exception makes
    // this method return -1.
    int handled = -1;
    try {
      String type = host.getIntentType(intent);
      if ("vnd.android.cursor.item/postal-address".equals(type) ||
          "vnd.android.cursor.item/postal-address_v2".equals(type)) {
        String address = host.queryDataColumn(intent.getData());
        searchMap(address, null, -1, false, false);
        handled = 18;
      } else if ("geo".equals(intent.getScheme())) {
        handleGeoUri(intent.getData());
        handled = 20;
      } else if ("http".equals(intent.getScheme())) {
        boolean processed;
        if ("application/vnd.google-earth.kml+xml".equals(type)) {
          String url = intent.getData().toString();          
          // The data URL serves both as the KML to load and as the text in the result label.
          loadKml(url, url, 2, 2);
          processed = true;
        } else {
          processed = handleViewUri(intent.getData());
        }
        // A view URI that nothing could use maps to -1, and the caller then hands the intent to
        // another activity.
        handled = processed ? 19 : -1;
      } else if ("google.layeritemdetails".equals(intent.getScheme())) {
        boolean processed = handleLayerItem(intent.getData());
        handled = processed ? 24 : -1;
      }
    } catch (IllegalArgumentException e) {
      // not a recognized intent, -1 is returned below
    }
    return handled;
  }

  /**
   * Parse an integer from a sanitized Uri.
   * @return the integer, or defaultValue if it is missing or failed to parse
   */
  private int getIntParam(UrlQuerySanitizer sanitizer, String key, int defaultValue) {
    // A missing or unparsable value yields defaultValue, so "z=abc" behaves like no z at all.
    int out = defaultValue;
    try {
      String s = sanitizer.getValue(key);
      if (s != null) {
        out = Integer.parseInt(s);
      }
    } catch (NumberFormatException ignoreParseException) {
      // fall through
    }
    return out;
  }

  /**
   * Expects geo:lat,lng[,alt][?z=zoom&q=query]. Any malformed part throws
   * IllegalArgumentException, which rejects the whole intent.
   */
  private void handleGeoUri(Uri uri) {
    String ssp;
    try {
      // A null uri surfaces as NullPointerException here and becomes IllegalArgumentException, the
      // only failure dispatchIntent catches.
      ssp = uri.getEncodedSchemeSpecificPart();
    } catch (NullPointerException e) {
      throw new IllegalArgumentException("geouri not properly formatted.");
    }

    if (!"geo".equals(uri.getScheme())) {
      throw new IllegalArgumentException("geouri is not geo scheme.");
    }

    if (ssp == null) {
      throw new IllegalArgumentException("geouri link contains no body.");
    }

    String body;
    String queryString;
    // The split happens on the first '?' before any decoding, so an encoded '?' stays inside the
    // body.
    int pos = ssp.indexOf('?');
    if (pos == -1) {
      body = ssp;
      queryString = null;
    } else {
      body = ssp.substring(0, pos);
      queryString = ssp.substring(pos + 1);
    }

    // Decoding happens before the comma search, so an encoded comma in the body also acts as a
    // separator.
    body = PercentDecodingSanitizer.decode(body);

    // Determine latlng or latlng,altitude
    String latlng = body;
    pos = latlng.indexOf(',');
    if (pos < 0) {
      throw new IllegalArgumentException("Invalid geo uri: " + uri);
    }
    // Ignore altitude with second comma
    int pos2 = body.indexOf(',', pos + 1);
    if (pos2 >= 0) {
      latlng = latlng.substring(0, pos2);
    }
    String latS = latlng.substring(0, pos);
    String lngS = latlng.substring(pos + 1);

    int lat;
    int lng;
    // This default of 1000000 is the span for a latitude written with no decimals.
    int cameraSpan = 1000000;  // default camera span
    try {
      lat = GeoPoint.parseCoordinate(latS);
      lng = GeoPoint.parseCoordinate(lngS);

      // Scale camera span according # of decimals specified (heuristic)
      pos = latS.indexOf('.');
      // The span comes from the latitude's precision only. For "37.42", 2 decimals give 10^4 =
      // 10000. Six decimals give 1, and more than six give 0 after the cast. A leading '.' (pos 0)
      // keeps the default.
      if (pos > 0) {
        int nDecimals = latS.length() - pos - 1;
        cameraSpan = (int) Math.pow(10.0, 6.0 - nDecimals);
      }
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Invalid geo uri: " + uri);
    }

    // Parse the query string, if present
    ParameterSanitizer q = new ParameterSanitizer();
    // Zero means no zoom was given. A non-numeric z rejects the whole URI instead of being
    // ignored.
    int zoomLevel = 0;
    if (queryString != null) {
      q.parseQuery(queryString);
      String zoom = q.getValue("z");
      if (zoom != null) {
        try {
          zoomLevel = Integer.parseInt(zoom);
        } catch (NumberFormatException e) {
          throw new IllegalArgumentException("Invalid geo uri: " + uri);
        }
      }
    }

    // initial latlng decides whether to search with hint center
    boolean hintLoc = (lat == 0 && lng == 0);
    if (!hintLoc) {
      GeoPoint center = new GeoPoint(lat, lng);
      controller.setCenter(center);
      // An explicit zoom takes precedence over the precision-based span.
      if (zoomLevel > 0) {
        controller.setZoom(zoomLevel);
      } else {
        // no zoom in geouri, so apply heuristically
        controller.setViewport(cameraSpan, cameraSpan);
      }
    }

    // if q is non-empty, treat as query
    if (queryString != null) {
      String query = q.getValue("q");
      if (query != null) {
        searchMap(query, null, -1, hintLoc, false);
      } else if (q.getValue("cbp") != null) {
      }
    }
  }

  private void searchMap(String query, CameraUpdate mapLocation, int zoomLevel,
      boolean hintLocation, boolean isWideDisplay) {
    host.addToSearchHistory(query);
    controller.releaseResources();

    // Without a usable center, the search goes through the action controller with only a hint
    // location, and zoomLevel is passed for both zoom arguments.
    if (hintLocation) {
      // Map center was not specified, do only 'hint'-based search
      RequestSpec spec = new RequestSpec(2);
      controller.getActionController().searchBusiness(
          query, spec, zoomLevel, zoomLevel, isWideDisplay);
    } else {
      // mapLocation may be null here, as it is for postal-address intents.
      controller.search(query, 2, 2, zoomLevel,
          mapLocation, "100", null, 5,
          null, null, isWideDisplay);
    }
  }

  private void loadKml(String kmlUrl, String url, int requestOrigin, int requestDomain) {
    host.addToSearchHistory(kmlUrl);
    // kmlUrl is what gets loaded, while url is what the label shows. loadMyMaps relies on this to
    // show the link as given.
    String label = TextUtil.format(StringTable.getString(672), url);
    controller.search(kmlUrl, requestOrigin, requestDomain, -1, null,
        "100", null, 0,
        label, null);
  }

  private void showLayerItem(String layerId, String featureId, GeoPoint point, String title) {
    controller.releaseResources();
    controller.showLayerItem(layerId, featureId, point, title);
  }

  private void showDirections(String from, String to, String dirOpt, String myLocation) {
    controller.releaseResources();

    // When myl names an endpoint, that endpoint becomes the empty waypoint whatever text was
    // given. Empty text gives null.
    Waypoint start = "saddr".equals(myLocation) ? Waypoint.getEmpty() :
      (TextUtil.isEmpty(from) ? null : Waypoint.ofQuery(from));
    Waypoint end = "daddr".equals(myLocation) ? Waypoint.getEmpty() :
      (TextUtil.isEmpty(to) ? null : Waypoint.ofQuery(to));

    int travelMode;
    if ("w".equals(dirOpt)) {
      travelMode = 2;
    } else if ("r".equals(dirOpt)) {
      travelMode = 1;
    } else if (NavSettings.isLegacyMode() && "b".equals(dirOpt)) {
      travelMode = 3;
    } else if ("d".equals(dirOpt)) {
      travelMode = 0;
    } else {
      travelMode = DirectionsWizard.loadTravelMode();
    }

    EndpointPair endpoints = new EndpointPair(start, end);

    RouteDirections route;
    // Modes 1 to 3 pick a specific route type. Mode 0 and any saved mode outside 1..3 use
    // DirectionsRoute.
    switch (travelMode) {
    case 1:
      route = new FileEntry(endpoints, UiHelper.getInstance().getSearchCards());
      break;
    case 2:
      route = new WalkSegment(endpoints);
      break;
    case 3:
      route = new DriveSegment(endpoints);
      break;
    default:
      route = new DirectionsRoute(endpoints);
      break;
    }
    // Every branch above produces a RouteDirections.
    controller.focusItem((RouteDirections) route);
  }

  /**
   * Starts a search along an already calculated route
   */
  private void searchWithRoute(String searchQuery, RoutePath route) {
    host.addToSearchHistory(searchQuery);
    controller.releaseResources();
    controller.search(searchQuery, 2, 2, -1, null,
        "100", null, 5, null, route);
  }

  /**
   * Searches for a "cid:" query.
   */
  private void searchStreetView(String searchQuery, boolean isWidescreen) {
    controller.releaseResources();
    host.addToSearchHistory(searchQuery);
    controller.search(searchQuery, 2, 2,
        "100", null, 5,
        null, isWidescreen);
  }

  private static boolean isCidUrl(String url) {
    // Matches "cid:" only at the start or after a space, so "xcid:" inside a word does not count.
    return url.startsWith("cid:") || url.indexOf(" cid:") != -1;
  }

  /**
   * Parse a comma-separated pair of integers
   * @return the pair of integers, or {@code null} if it failed to parse
   */
  private int[] getIntArrayParam(UrlQuerySanitizer sanitizer, String key) {
    // "37.4,-122.1" gives {lat, lng}. A value without a comma makes substring(0, -1) throw, and
    // the result is null. A half-filled array is never returned.
    int[] out = null;
    try {
      String s = sanitizer.getValue(key);
      if (s != null) {
        out = new int[2];
        int pos = s.indexOf(',');
        out[0] = GeoPoint.parseCoordinate(s.substring(0, pos));
        out[1] = GeoPoint.parseCoordinate(s.substring(pos + 1));
      }
    } catch (NumberFormatException ignore) {
      out = null;
    } catch (IndexOutOfBoundsException ignore) {
      out = null;
    }
    return out;
  }

  private UrlQuerySanitizer newSanitizer() {
    return new MapsUrlSanitizer();
  }

  /**
   * Logs the Intent and passes it on to the next activity that can handle it.
   * @param intent the Intent to handle
   */
  private void startFallbackActivity(Intent intent) {
    // The intent is logged before it leaves this activity.
    Logger.log((short) 52, "x", intent.toString());
    controller.openKey(StringTable.getString(100));
    host.startNextMatchingActivity(intent);
  }

  /**
   * Parse a View Uri.
   */
  private boolean handleViewUri(Uri uri) {
    StringBuilder q = new StringBuilder();
    String query;
    try {
      // As in handleGeoUri, a null uri becomes IllegalArgumentException so the caller returns -1.
      query = uri.getEncodedQuery();
    } catch (NullPointerException ex) {
      throw new IllegalArgumentException("Uri not properly formatted.");
    }
    boolean hasEmptyQuery = TextUtil.isEmpty(query);
    if (hasEmptyQuery) {
      query = "";
    }

    boolean processed = false;
    // A URI with no query is treated as handled, so it is not passed to another app.
    if (hasEmptyQuery) {
      processed = true;
    }
    
    if (uri.getPath().equals("/latitude")) {
      host.showFriendsLayer(controller.getMapDisplay());
      processed = true;
    }
    
    UrlQuerySanitizer sanitizer = newSanitizer();
    sanitizer.parseQuery(query);
    
    // The sanitizer drops nothing from the decision here. The lci check and all later ones read
    // the parsed query, even when it is empty.
    if ("com.google.latitudepublicupdates".equals(sanitizer.getValue("lci"))) {
      host.showPublicUpdatesLayer(controller.getMapDisplay());
      processed = true;
    }
    
    String cbll = sanitizer.getValue("cbll");
    // Street View wins over every other parameter. Only cbll, cbp and panoid are forwarded, and
    // the method returns at once.
    if (cbll != null) {
      StringBuilder svUrl = new StringBuilder();
      svUrl.append("google.streetview:");
      svUrl.append("cbll=").append(cbll);
      
      String cbp = sanitizer.getValue("cbp");
      if (cbp != null) {
        svUrl.append("&cbp=").append(cbp);
      }

      String panoid = sanitizer.getValue("panoid");
      if (panoid != null) {
        svUrl.append("&panoid=").append(panoid);
      }

      try {
        controller.getSharing().viewUri(svUrl.toString());
        return true;
      } catch (IOException ex) {
        Logger.log("ANDROID_INTENT", ex);
        return false;
      }
      
    }

    String nav = sanitizer.getValue("nav");
    // sll and sspn are forwarded only when they parse as a coordinate pair. After a successful
    // load, the method returns at once.
    if (nav != null && nav.equals("1")
        && NavSettings.getInstance().isSupported()) {
      String navUrl = NavigationUri.buildSearchUri(
          sanitizer.getValue("daddr"),
          getIntArrayParam(sanitizer, "sll") != null ?
              sanitizer.getValue("sll") : null,
          getIntArrayParam(sanitizer, "sspn") != null ?
              sanitizer.getValue("sspn") : null);
      
      try {
        controller.getSharing().viewUri(navUrl);
        return true;
      } catch (IOException ex) {
        Logger.log("ANDROID_INTENT", ex);
        return false;
      }
    }
    
    String t = sanitizer.getValue("t");
    // The map type replaces, not combines with, the processed flag set so far.
    if ("k".equals(t) || "h".equals(t)) {
      processed = controller.setMapType(1);
    } else if ("m".equals(t)) {
      processed = controller.setMapType(0);
    }
    
    String displayQuery = sanitizer.getValue("q");
    String near = sanitizer.getValue("near");
    // A q search returns true even if no center was given. Example: q=pizza&near=Boston searches
    // "pizza near Boston".
    if (displayQuery != null) {
      q.append(displayQuery);
      if (near != null) {
        q.append(" near ").append(near);
      }
      
      String centerStr = "sll";
      int[] cLoc = getIntArrayParam(sanitizer, centerStr);
      
      CameraUpdate loc = null;
      if (cLoc != null) {
        GeoPoint center = new GeoPoint(cLoc[0], cLoc[1]);
        // An sll center always starts at zoom level 10.
        loc = new CameraUpdate(center, ZoomLevel.of(10), controller.getMapType());
      }
      int zoom = -1;
      int[] span = getIntArrayParam(sanitizer, "sspn");
      if (span != null) {
        // Only the first sspn value is used, as the span of the search.
        zoom = span[0];
      }
      boolean wide = "1".equals(sanitizer.getValue("iwd"));
      // A cid query without a center goes to the Street View style search. With a center it is an
      // ordinary map search.
      if (cLoc == null && isCidUrl(displayQuery)) {
        searchStreetView(q.toString(), wide);
      } else {
        searchMap(q.toString(), loc, zoom, cLoc == null, wide);
      }
      return true;
    } else {
      String start = sanitizer.getValue("saddr");
      String end = sanitizer.getValue("daddr");
      String dirOpt = sanitizer.getValue("dirflg");
      String myLocation = sanitizer.getValue("myl");
      // Either endpoint alone is enough to start directions. The missing one becomes null.
      if (start != null || end != null) {
        showDirections(start, end, dirOpt, myLocation);
        return true;
      } else if (sanitizer.getValue("msid") != null) {
        loadMyMaps(uri);
        return true;
      } else {
        GeoPoint point = null;
        int[] l = getIntArrayParam(sanitizer, "ll");
        if (l != null) {
          point = new GeoPoint(l[0], l[1]);
        }
        int[] span = getIntArrayParam(sanitizer, "spn");
        int zoom = getIntParam(sanitizer, "z", -1);

        // center first, then viewport
        if (point != null) {
          controller.setCenter(point);
          processed = true;
        }
        if (span != null) {
          controller.setViewport(span[0], span[1]);
          processed = true;
        }
        // zoom is only applied when no span is given
        if (span == null && zoom >= 0) {
          controller.setZoom(zoom);
          processed = true;
        }
        
        // a 't' in the layer parameter turns the flag on
        String layers = sanitizer.getValue("layer");
        if (layers != null && layers.indexOf('t') >= 0) {
          controller.setTrafficShown(true);
          processed = true;
        }

        // A URI that changed nothing returns false, and the caller hands it to another app.
        if (processed) {
          controller.releaseResources();
        }
        return processed;
      }
    }
  }

  private void loadMyMaps(Uri uri) {
    // Loads the link as KML; output must be kml or is set to kml when missing.
    Uri.Builder builder = uri.buildUpon();
    String output = uri.getQueryParameter("output");
    if (output != null) {
      // Any output other than kml rejects the link, and dispatchIntent turns that into -1 and a
      // fallback. A missing output becomes kml.
      if (!output.equals("kml")) {
        throw new IllegalArgumentException("Cannot load My Maps with output=" + output);
      }
    } else {
      builder.appendQueryParameter("output", "kml");
    }
    loadKml(builder.build().toString(), uri.toString(), 9,
        3);
  }

  /**
   * Handles a <code>google.layeritemdetails:...</code> intent.  The portion after the ':'
   * is expected to be: layerid,featureid,lat,lng,title. The title is optional but the first 4
   * must be provided.
   *
   * @return false if it did not handle the intent (parse error)
   */
  private boolean handleLayerItem(Uri uri) {
    String ssp;
    try {
      ssp = uri.getEncodedSchemeSpecificPart();
    } catch (NullPointerException e) {
      throw new IllegalArgumentException("google.layeritemdetails uri not properly formatted.");
    }

    if (ssp != null) {
      // The split happens on raw commas before decoding, so an encoded comma stays inside its
      // field. Fields after the fifth are ignored.
      String[] args = ssp.split(",");
      if (args.length >= 4) {
        String layerId = PercentDecodingSanitizer.decode(args[0]);
        String featureId = PercentDecodingSanitizer.decode(args[1]);
        GeoPoint point = null;
        String title = "";
        try {
          int lat = GeoPoint.parseCoordinate(args[2]);
          int lng = GeoPoint.parseCoordinate(args[3]);
          point = new GeoPoint(lat, lng);
        } catch (NumberFormatException ex) {
          // point stays null
        }
        if (args.length >= 5) {
          title = PercentDecodingSanitizer.decode(args[4]);
        }
        // A bad coordinate or an empty id makes this return false rather than throw.
        if (!TextUtil.isEmpty(layerId) && !TextUtil.isEmpty(featureId) && point != null) {
          showLayerItem(layerId, featureId, point, title);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Check and process the host's Intent for any URIs to process, or other kinds of Intents.
   *
   * @return a code for the kind of content handled, or -1 if no recognized content was found
   *         or this is a MAIN launch.
   */
  public int processStartIntent() {
    // The order of checks matters. The friends action is tested before the null-action check, and
    // MAIN or no action returns -1 without a fallback.
    int processed = -1;

    Intent queryIntent = host.getIntent();
    if (queryIntent == null) {
      // nothing to process
    } else if("action_new_friends".equals(queryIntent.getAction())) {
      LayerManager layerManager = controller.getMapDisplay();
      FriendsLayer friendsLayer = layerManager.getFirstTransitLayer();
      // With no friends layer yet, action 326 is left pending behind a progress dialog. Otherwise
      // the layer is raised and gets the result directly.
      if (friendsLayer == null) {
        layerManager.setPendingAction(326);

        ComponentSpec componentSpec = new ComponentBuilder()
          .setItems(new NamedKey[] {
            NamedKey.create(StringTable.getString(290), TypeTag.AREA)
          })
          .build();
        MessageModel model = new MessageModel(
            1, null, componentSpec);
        ProgressDialogView dialog =
          new ProgressDialogView(model, layerManager, host.getActivity());

        host.displayViewWith(layerManager, dialog);
        host.showFriends();
      } else {
        if (friendsLayer != layerManager.getTopLayer()) {
          layerManager.setTopLayer((AbstractItemPanel) friendsLayer);
        }
        friendsLayer.onResult(326, -1, null);
      }
      host.cancelNotification(1);
      processed = 23;
    } else if (queryIntent.getAction() == null ||
               queryIntent.getAction().equals(Intent.ACTION_MAIN)) {
      // Nothing special ...
    } else if (queryIntent.getAction().equals(Intent.ACTION_SEARCH)) {
      String query = (String)queryIntent.getStringExtra(SearchManager.QUERY);
      // A search with no query text still runs, with an empty query.
      if (query == null) {
        query = "";
      } else {
        query = TextUtil.normalize(query, true, true, false);
      }
      // The absence of app data marks a search that did not come with map state
      boolean launchFromWidget =
          !queryIntent.hasExtra(SearchManager.APP_DATA) ||
          queryIntent.getBundleExtra(SearchManager.APP_DATA) == null;

      boolean skipWizard = false;
      RoutePath routeFromSearch = null;
      if (!launchFromWidget) {
        Bundle appData = queryIntent.getBundleExtra(SearchManager.APP_DATA);
        Set<String> keySet = appData.keySet();
        if (keySet.contains("centerLatitude") &&
            keySet.contains("centerLongitude")) {
          int lat = appData.getInt("centerLatitude");
          int lng = appData.getInt("centerLongitude");
          controller.setCenter(new GeoPoint(lat, lng));
        }
        // An explicit zoom level wins over the spans.
        if (keySet.contains("zoomLevel")) {
          int zoomLevel = appData.getInt("zoomLevel");
          controller.setZoom(zoomLevel);
        } else if (keySet.contains("latitudeSpan") &&
                   keySet.contains("longitudeSpan")) {
          int latSpan = appData.getInt("latitudeSpan");
          int lngSpan = appData.getInt("longitudeSpan");
          controller.setViewport(latSpan, lngSpan);
        }

        if (keySet.contains("routePolyline")) {
          // Parse a route from a byte array of encoded bytes (proto format).
          try {
            ProtoMessage routeMessage = new ProtoMessage(DescriptorRegistry.shapeDescriptor);
            byte[] encodedRouteBytes = appData.getByteArray("routePolyline");
            if (encodedRouteBytes != null) {
              routeMessage.parse(encodedRouteBytes);
              // A route is used only when field 1 is 2. A parse failure leaves no route and falls
              // back to a plain search.
              if (routeMessage.getInt(1) == 2) {
                routeFromSearch =
                    RoutePath.fromBytes(routeMessage.getMessage(3).getBytes(6));
              }
            }
          } catch (IOException e) {
            routeFromSearch = null;
          }
        }
        skipWizard = false;
        if (keySet.contains("skipSearchWizardOnBack")) {
          skipWizard = appData.getBoolean("skipSearchWizardOnBack");
        }
        if (keySet.contains("searchNearBy")) {
          // This is appended after normalization, so the near-by text is not normalized.
          query += (" loc:" + appData.getString("searchNearBy"));
        }
      }

      // Searches along a route are not logged to the suggest history.
      if (routeFromSearch == null) {
        SuggestManager.getInstance().logQuery(query, "s");
        searchMap(query, null, -1, launchFromWidget, false);
      } else {
        searchWithRoute(query, routeFromSearch);
      }

      // skipWizard can only become true from app data. Widget searches always show the wizard
      // result.
      if (!skipWizard) {
        controller.getDialogHolder().push(new Result(5));
      }
      processed = 21;
    } else if (queryIntent.getAction().equals(Intent.ACTION_VIEW)) {
      processed = dispatchIntent(queryIntent);
      // Didn't process this intent, so start some other application.
      if (processed == -1) {
        startFallbackActivity(queryIntent);
      }
    } else {
      // Any other action is handed on and returns -1.
      startFallbackActivity(queryIntent);
    }
    return processed;
  }
}
