/*
 * Turns launch URLs into map actions. openUrl may log a masked copy of the URL, stores it as the
 * single pending URL and posts this object to the map controller. run() later hands it to invoke:
 * an interactive URL goes straight back to the controller's openUrl, and any other URL is parsed
 * by dispatch into a business search, a location display or a route on the PlaceRouteHandler.
 * parseTarget turns each target parameter into a RequestSpec, and mode records the first non-zero
 * logging mode set.
 */
package app.model;

import logging.Logger;
import app.io.UrlCodec;
import app.ui3.DirectionsWizard;
import app.ui4.MapController;
import app.ui4.UiHelper;
import html.TextUtil;
import java.util.Hashtable;

/**
 * Handles GMM navigation from URL launches.
 */
public class GmmUrlHandler implements Runnable {
  private final MapController appContext;
  private final PlaceRouteHandler router;
  /**
   * Zero means unset; setMode only writes while it is still zero.
   */
  private int mode;
  private boolean pending;
  /**
   * Copied from openUrl so run() can choose between recordUrl and dispatch.
   */
  private boolean interactive;
  /**
   * URL waiting for run(); a second openUrl before run() replaces it, and run() clears it after
   * handling.
   */
  private String pendingUrl;
  
  public GmmUrlHandler(MapController context) {
    mode = 0;
    pendingUrl = null;
    this.appContext = context;
    // Every action that dispatch parses is carried out through this handler.
    this.router = context.getActionController();
  }
  
  static RequestSpec parseTarget(String value, int defaultType) {
    RequestSpec target = null;
    if (value == null || value.length() == 0) {
      target = new RequestSpec(defaultType);
    } else if ("@map".equals(value)) {
      target = new RequestSpec(3);
    } else if ("@gps".equals(value)) {
      target = new RequestSpec(2);
    } else if (value.startsWith("@latlon:")) {
      String latlon = value.substring("@latlon:".length());
      int separator = latlon.indexOf(',');
      // Without a comma there is no pair to read, so the target falls back to type 3, as it does
      // for unparsable numbers.
      if (separator == -1) {
        target = new RequestSpec(3);
      } else {
        // For "@latlon:12.5,3" this gives "12.5" and "3", each read by TextUtil.parseInt with
        // argument 6.
        String latStr = latlon.substring(0, separator);
        String lngStr = latlon.substring(separator + 1);
        try {
          int lat = TextUtil.parseInt(latStr, 6);
          int lng = TextUtil.parseInt(lngStr, 6);
          target = new RequestSpec(lat, lng);
        } catch (NumberFormatException e) {
          target = new RequestSpec(3);
        }
      }
    } else {
      target = new RequestSpec(value);
    }
    return target;
  }

  /**
   * Checks if the given url is a kml file or not.
   */
  public static boolean isKmlUrl(String strUrl) {
    // Leading and trailing spaces are dropped so that the suffix checks still match.
    strUrl = strUrl.trim();
    if (strUrl.indexOf("/gmm/x") != -1) {
      return true;
    } else if ((strUrl.endsWith(".kml") || strUrl.endsWith(".kmz") || strUrl.endsWith(".gmml"))
        || strUrl.indexOf(".kml?") != -1 || strUrl.indexOf(".kmz?") != -1
        || strUrl.indexOf(".gmml?") != -1 || strUrl.indexOf(".kml#") != -1
        || strUrl.indexOf(".kmz#") != -1 || strUrl.indexOf(".gmml#") != -1) {
      // The extension counts at the very end or just before a query '?' or fragment '#';
      // "a.kmz?x=1" matches but "a.kmzx" does not.
      return true;
    } else if (strUrl.startsWith("http://maps.google.com/maps") && strUrl.indexOf("output=kml") != -1) {
      // http://maps.google.com/maps?output=kml&...
      return true;
    } else {
      return false;
    }
  }
  
  private void invoke(String url, boolean interactive) {
    try {
      // The result of either path is an int action code; dispatch returns 5 or 7 and recordUrl
      // returns 8.
      int action = interactive ? recordUrl(url) : dispatch(url);
      if (action == 7) {
      }
    } catch (Exception e) {
      // Any exception is logged and swallowed, so run() always goes on to clear pendingUrl.
      Logger.log("GmmInvocationHelper", e);
    }
  }
  
  public static String maskCoordinates(String url) {
    String searchTerm = "=@latlon:";
    int searchLength = searchTerm.length();
    int prefixLength = "...".length();
    int delimiterLength = "&".length();
    String result = url;
    int searchOffset = 0;
    
    for (;;) {
      int start = result.indexOf(searchTerm, searchOffset);
      if (start < 0) {
        break;
      }
      
      int contentStart = start + searchLength;
      int nextDelimiter = result.indexOf("&", contentStart);
      
      String newPart = result.substring(0, contentStart) + "...";
      if (nextDelimiter > 0) {
        newPart = newPart + result.substring(nextDelimiter);
      }
      
      result = newPart;
      // The offset skips the inserted "..." plus one character. For "a=@latlon:1,2&b=@latlon:3,4"
      // the first pass yields "a=@latlon:...&b=@latlon:3,4" and sets the offset to 14, and the
      // second pass yields "a=@latlon:...&b=@latlon:...".
      searchOffset = contentStart + prefixLength + delimiterLength;
    }
    
    return result;
  }
  
  /**
   * Parses the query parameters of the given url.
   */
  public static Hashtable parseQuery(String strUrl) {
    Hashtable params = new Hashtable();
    int startPos = strUrl.indexOf('?');
    // A URL without '?' or ending in '?' has no query, so the table comes back empty.
    if (startPos == -1 || startPos == strUrl.length() - 1) {
      return params;
    }
    
    String query = strUrl.substring(strUrl.indexOf('?') + 1);
    // Each '&' piece is one pair. A piece without '=' is skipped, and a repeated key keeps its
    // last value.
    String[] keyValues = TextUtil.split(query, '&');
    try {
      for (int i = 0; i < keyValues.length; i++) {
        String keyValue = keyValues[i];
        int sep = keyValue.indexOf('=');
        if (sep != -1) { 
          String key = UrlCodec.decode(keyValue.substring(0, sep));
          String value = UrlCodec.decode(keyValue.substring(sep + 1));
          params.put(key, value);    
        }
      }
    } catch (Exception e) {
      // An exception ends parsing, but the pairs already stored are still returned.
      Logger.log("Error parsing URL: " + strUrl, e);
    }
    return params;
  }
  
  private int recordUrl(String url) {
    // Interactive URLs skip parameter parsing; the controller opens them as they are.
    appContext.openUrl(url);
    return 8;
  }

  /**
   * Sets the mode, unless a mode is already set.
   */
  public void setMode(int newMode) {
    if (mode == 0) {
      mode = newMode;
    }
  }
  
  /**
   * Opens the specified url.
   */
  public void open(String url, boolean saveLogs) {
    // Only URLs without "/gmm/x" are opened as interactive.
    openUrl(
        url, 
        url.indexOf("/gmm/x") == -1, 
        saveLogs);
  }
  
  /**
   * Opens the specified url.
   * @param url
   * @param interactive
   * @param saveLogs
   */
  public void openUrl(String url, boolean interactive, boolean saveLogs) {
    // A null URL is ignored and nothing is posted.
    if (url != null) {
      // With saveLogs set, a non-KML URL is logged masked with "x". KML URLs are logged
      // masked with "k" (mode 4) when interactive or "u" (mode 3) when not.
      if (saveLogs) {
        String maskedUrl = maskCoordinates(url);
        if (!isKmlUrl(url)) {
          // Log non-kml urls.
          Logger.log((short) 52, "x", maskedUrl);
        } else if (interactive) {
          setMode(4);
          Logger.log((short) 52, "k", maskedUrl);
        } else {
          setMode(3);
          Logger.log((short) 52, "u", maskedUrl);
        }
      }
      
      pendingUrl = url;
      pending = true;
      this.interactive = interactive;
      // Parsing and dispatch happen later, when the controller calls run().
      appContext.post(this);
    }
  }
  
  int dispatch(String url) {
    Hashtable params = parseQuery(url);
    // Only "MAPV" and "SATV" change the map type; any other value leaves it alone.
    String layerParam = (String) params.get("view");
    if ("MAPV".equals(layerParam)) {
      appContext.setMapType(0);
    } else if ("SATV".equals(layerParam)) {
      appContext.setMapType(1);
    }
    
    // span is "lat,lng". Each half stays -1 unless it parses, and a bad longitude leaves the
    // latitude already set.
    String span = (String) params.get("span");
    int spanLat = -1;
    int spanLng = -1;
    if (span != null) {
      int sep = span.indexOf(',');
      if (sep != -1) {
        try {
          String strSpanLat = span.substring(0, sep);
          spanLat = TextUtil.parseInt(strSpanLat, 6);
          String strSpanLng = span.substring(sep + 1);
          spanLng = TextUtil.parseInt(strSpanLng, 6); 
        } catch(NumberFormatException e) {
        }
      }
    }
    
    String action = (String) params.get("action");
    boolean err = false;
    
    // Each action reads its own parameters. BUSI and LOCN default their target to type 3, while
    // ROUT defaults both ends to type 4.
    if ("BUSI".equals(action)) {
      String category = (String) params.get("q");
      RequestSpec target = parseTarget((String) params.get("a"), 3);
      router.searchBusiness(category, target, spanLat, spanLng, false);
    } else if ("LOCN".equals(action)) {
      RequestSpec target = parseTarget((String) params.get("a"), 3);
      String name = (String) params.get("title");
      String address = (String) params.get("description");
      String phone = (String) params.get("phone");
      err = !router.showLocation(target, name, address, phone, spanLat, spanLng);
    } else if ("ROUT".equals(action)) {
      RequestSpec from = parseTarget((String) params.get("start"), 4);
      RequestSpec to = parseTarget((String) params.get("end"), 4);
            
      // The stored travel mode picks the route class: 1 builds a FileEntry with the search cards,
      // 2 a DriveSegment, 3 a WalkSegment, and anything else a DirectionsRoute.
      int routingMode = DirectionsWizard.loadTravelMode();
      // Build directions.
      EndpointPair directions = 
          new EndpointPair(from.toRequest(), to.toRequest());
      RouteDirections route;
      switch (routingMode) {
        case 1:
          route = new FileEntry(directions, 
              UiHelper.getInstance().getSearchCards());
          break;
        case 2:
          route = new DriveSegment(directions);
          break;
        case 3: 
          route = new WalkSegment(directions);
          break;
        default:
          route = new DirectionsRoute(directions);
          break;
      }
      
      router.route(route);
    } else {
      // A missing or unknown action is reported as an error.
      err = true;
    }
    // 7 signals failure, which covers an unknown action and a refused showLocation; BUSI and ROUT
    // always give 5.
    return err ? 7 : 5;
  }
  
  @Override
  public void run() {
    if (pendingUrl != null) {
      invoke(pendingUrl, interactive);
      pendingUrl = null;
    }
  }
}
