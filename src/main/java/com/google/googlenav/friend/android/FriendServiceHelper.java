/*
 * Static logic shared by both background services. It keeps persisted state in the
 * "friend_service" preferences: the enabled flag, the last reported location, the last update and
 * privacy-check times, and whether the device was moving. It holds the rules that decide whether a
 * fix is reported, and it registers network location updates, whose PendingIntent starts
 * LocationFriendService. evaluateLocationUpdate reads the stored last location and update time,
 * which LocationUpdateCallback writes after each server response, so every decision depends on the
 * outcome of the previous report.
 */
package com.google.googlenav.friend.android;

import app.core.AppContext;
import logging.Logger;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.google.googlenav.android.AndroidAuthHelper;
import com.google.googlenav.android.AndroidGmmDelegate;

import app.geo.GeoPoint;

import app.model.StateListener;
import app.model.StateManager;

import app.locationhistory.AbstractLocationSetting;
import app.locationhistory.LocationPrivacySettings;
import app.locationhistory.ReportingInterval;
import app.locationhistory.SyncManager;
import app.handlers.TermsManager;
import app.locationhistory.UsageTracker;

import java.util.Iterator;

import app.net.EventBus;

import app.ui4.TimeFormat;

public class FriendServiceHelper {

  /**
   * Set only once the service is enabled. While terms are not ready it stays false, so a later
   * startFriendService call tries again.
   */
  private static volatile boolean started;

  /**
   * How long each service waits for its posted requests before its handler forces a stop. Both
   * services read it at the time they schedule the timeout.
   */
  public static long timeoutMillis = 15000;

  public static void startFriendService(Context context) {
    if (started) {
      return;
    }

    AndroidGmmDelegate.initServices(context);

    // The enabled flag is rewritten from the terms state on every call made before the first
    // successful start.
    setServiceEnabled(context, TermsManager.isReady());

    if (isServiceEnabled(context)) {
      // Always set the background network location to the set interval when
      // set enabled.
      scheduleNetworkUpdates(context);

      // Always resets the background alarm to starting from service enabled.
      BackgroundFriendService.scheduleAlarm(context);

      started = true;
    }
  }

  private static final String ANDROID_FRIEND_SERVICE_STORAGE = "friend_service";

  private static final String ANDROID_STATE_STORAGE = "AndroidState";
  private static final String TERMS_ACCEPTED_SETTING = "TERMS_ACCEPTED_SETTING";
  private static final String BUZZ_TERMS_ACCEPTED_SETTING = "BUZZ_TERMS_ACCEPTED_SETTING";

  // Shared preferences used to disable the service when the user
  // has not accepted the friend location terms.
  private static final String SERVICE_ENABLED_SETTING = "friend_service_enabled";

  private static final String LAST_LOCATION_PROVIDER = "last_location_provider";
  private static final String LAST_LOCATION_LAT = "last_location_lat";
  private static final String LAST_LOCATION_LON = "last_location_lon";
  private static final String LAST_LOCATION_ACCURACY = "last_location_accuracy";

  private static final String UPDATE_TIME_STORAGE = "update_time_storage";
  private static final String PRIVACY_CHECK_TIME_STORAGE = "privacy_check_time_storage";
  private static final String WAS_PREVIOUS_MOVING_STORAGE = "was_previous_moving";

  public static StateManager startSession(Context context,
      StateListener serviceCallback) {
    // A session is created and installed only when none exists, and serviceCallback is registered
    // only then. The terms manager is registered and destroyAll is called on every call.
    StateManager session = StateManager.getInstance();

    if (session == null) {
      AndroidAuthHelper auth = new AndroidAuthHelper(context);
      session = auth;
      StateManager.setInstance(auth);
      session.registerState(serviceCallback);
    }

    TermsManager terms = TermsManager.getInstance(null, null, null);
    session.registerState(terms);
    terms.attach(UsageTracker.getInstance());
    session.destroyAll();

    // The session is started only when it is not already available, with the terms manager passed
    // in.
    if (!session.isAvailable()) {
      session.startSession(null, null, null, null, terms);
    }

    return session;
  }

  public static long getNextRequestTime(Context context, Location location) {
    // The move test compares against the last location saved after a successful server response,
    // not against the previous fix the device produced.
    boolean isSignificantMove = isSignificantMove(location, loadLastLocation(context));
    return ReportingInterval.pick(isSignificantMove,
        ReportingInterval.intervalFor(true, false), ReportingInterval.intervalFor(false, false));
  }

  private static long getStoredLong(Context context, String key) {
    SharedPreferences storage = context.getSharedPreferences(
        ANDROID_FRIEND_SERVICE_STORAGE, Context.MODE_PRIVATE);
    // A missing key reads as 0. On first run, now minus 0 is large, so both isPrivacyCheckDue and
    // isUpdateDue return true.
    return storage.getLong(key, 0);
  }

  public static long getPrivacyCheckTime(Context context) {
    return getStoredLong(context, PRIVACY_CHECK_TIME_STORAGE);
  }

  public static long getLastUpdateTime(Context context) {
    return getStoredLong(context, UPDATE_TIME_STORAGE);
  }

  /**
   * True when last is more than 10 s below limit. evaluateLocationUpdate passes elapsed time as
   * last. Example: with limit 600,000 ms, an elapsed time of 500,000 gives true (500,000 <
   * 590,000), while 595,000 gives false, so a run up to 10 s early still counts.
   */
  private static boolean isOutdated(long last, long limit) {
    return last < limit - 10000;
  }

  /**
   * Returns whether a privacy settings check is required.
   */
  public static boolean isPrivacyCheckDue(Context context) {
    long currentTime = AppContext.getInstance().getClock().now();
    long lastUpdateTime = getPrivacyCheckTime(context);
    // Check the settings once an hour.
    return currentTime - lastUpdateTime >= 3600000L;
  }

  /**
   * Returns whether a location update is required.
   */
  public static boolean isUpdateDue(Context context) {
    long currentTime = AppContext.getInstance().getClock().now();
    long lastUpdateTime = getLastUpdateTime(context);
    // 3,000,000 ms is 50 minutes, shorter than the 54-minute alarm, so an alarm arriving a full
    // interval after the last update finds an update due.
    return currentTime - lastUpdateTime >= 3000000L;
  }

  /**
   * Returns whether a received location is too old to be useful.
   */
  private static boolean isLocationOutdated(Location location, long currentTime,
      long outdatedMillis) {
    // Example: with outdatedMillis 600,000 and now 1,000,000, a fix time below 400,000 counts as
    // outdated.
    return location.getTime() < currentTime - outdatedMillis;
  }

  /**
   * Returns the status code that decides whether the provided location
   * should be reported.
   */
  public static int evaluateLocationUpdate(Context context, Location location) {
    // The checks run in a fixed order, and the first match decides the result. A null fix is
    // rejected before anything is read from it.
    if (location == null) {
      return RESULT_NULL_LOCATION;
    }
    Location lastLocation = loadLastLocation(context);
    long currentTime = AppContext.getInstance().getClock().now();
    long lastUpdateTime = getLastUpdateTime(context);
    long updateInterval = currentTime - lastUpdateTime;
    long outdatedMillis = ReportingInterval.intervalFor(true, false);

    // The first report, with no saved location, and any report while charging both skip the
    // interval checks, provided the fix is not outdated.
    if (lastLocation == null && !isLocationOutdated(location, currentTime, outdatedMillis)) {
      return RESULT_SUCCESS;
    } else if (isPluggedIn(context) && !isLocationOutdated(location, currentTime, outdatedMillis)) {
      // Always send a location update that is not outdated while the phone
      // is plugged in to a charger.
      return RESULT_SUCCESS;
    }

    // Make sure location requests are at least the minimum interval.
    if (updateInterval < getUpdateIntervalMillis()) {
      // Too soon to send another update.
      return RESULT_TOO_SOON;
    }

    // A value of -1 from intervalFor always yields RESULT_TOO_SOON here. Otherwise, too soon means
    // the elapsed time is still more than 10 s short of the moving interval.
    if (outdatedMillis == -1 || isOutdated(updateInterval, outdatedMillis)) {
      return RESULT_TOO_SOON;
    }

    long updateInterval2 = ReportingInterval.intervalFor(false, false);

    // This check has to come before the GPS comparison. A null lastLocation returns earlier at
    // RESULT_SUCCESS when the fix is fresh, or stops here when it is outdated, so lastLocation is
    // never null below.
    if (isLocationOutdated(location, currentTime, outdatedMillis)) {
      return RESULT_STALE_LOCATION;
    }

    // Replace the saved location if a more accurate GPS location arrived.
    if ("gps".equals(lastLocation.getProvider())
        && "gps".equals(location.getProvider())
        && location.getAccuracy() < lastLocation.getAccuracy()) {
      // A GPS fix that is more accurate than a saved GPS fix is reported, so that the better fix
      // replaces the saved one.
      return RESULT_SUCCESS;
    }

    // The old flag is read before it is overwritten, so one more report goes out after movement
    // stops. Example: a round with a move stores true; the next still round sends a report and
    // stores false; the round after that can return RESULT_STATIONARY.
    boolean wasPreviousMoving = wasPreviousMoving(context);
    boolean isSignificantMove = isSignificantMove(location, lastLocation);
    setWasPreviousMoving(context, isSignificantMove);

    // A device that is not moving still reports once the elapsed time comes within 10 s of the
    // second interval. A -1 value for that interval makes every such case stationary.
    return updateInterval2 != -1 && (isSignificantMove || wasPreviousMoving
        || !isOutdated(updateInterval, updateInterval2)) ? RESULT_SUCCESS : RESULT_STATIONARY;
  }

  /**
   * Statuses returned by evaluateLocationUpdate or passed to logUpdateStatus. Only RESULT_SUCCESS
   * makes either service send a report.
   */
  public static final int RESULT_SUCCESS = 1;
  public static final int RESULT_TIMEOUT = 2;
  public static final int RESULT_TOO_SOON = 3;
  public static final int RESULT_STATIONARY = 4;
  public static final int RESULT_WRONG_LOCATION_PRIVACY = 5;
  public static final int RESULT_FAILED_TO_SEND_TO_SERVER = 6;
  public static final int RESULT_STALE_LOCATION = 8;
  public static final int RESULT_NULL_LOCATION = 9;
  public static final int RESULT_SENT_TO_SERVER = 10;

  /**
   * Callers passing RESULT_STALE_LOCATION must pass a non-null location, because that branch reads
   * its fix time. The services pass null with every other status.
   */
  public static void logUpdateStatus(int status, Location location) {
    String message = null;
    switch (status) {
      case RESULT_SUCCESS: break;
      case RESULT_WRONG_LOCATION_PRIVACY: break;
      case RESULT_TOO_SOON: break;
      case RESULT_STATIONARY: break;
      case 7: break;
      case 11: break;
      case RESULT_SENT_TO_SERVER: message =
          "Successfully updated user location: " + location; break;
      case RESULT_FAILED_TO_SEND_TO_SERVER:
          message = "Failed to update user location: " + location; break;
      case RESULT_TIMEOUT:
          message = "Time out when update user location: " + location; break;
      case RESULT_STALE_LOCATION: message =
          "The most recent current location is out-dated ("
          + TimeFormat.formatDuration(
              AppContext.getInstance().getClock().now() - location.getTime())
          + "). Skip the report."; break;
      case RESULT_NULL_LOCATION: break;
      default: message = "Unknown status: " + status;
    }
    // Every status except the successful ones is sent as statistics.
    if (status != RESULT_SENT_TO_SERVER && status != RESULT_SUCCESS) {
      // Event 65 is logged with the status as text, for example "2" on a timeout. RESULT_SUCCESS
      // and RESULT_SENT_TO_SERVER log nothing.
      Logger.log((short) 65, "e", Integer.toString(status));
    }
  }

  public static GeoPoint toLatLng(Location location) {
    // Degrees become integer microdegrees truncated toward zero. Example: 37.4219999 becomes
    // 37421999.
    return location == null ? null : new GeoPoint(
        (int) (location.getLatitude() * 1000000),
        (int) (location.getLongitude() * 1000000));
  }

  /**
   * A null fix counts as a significant move. A null previous location is passed on as a null
   * point, and the accuracy is truncated to whole meters.
   */
  public static boolean isSignificantMove(Location location, Location previousLocation) {
    return location == null ? true : SyncManager.isStale(
        toLatLng(location), (int) location.getAccuracy(),
        toLatLng(previousLocation));
  }

  /**
   * The maximum rate used for location updates.
   * @return The minimum time in milliseconds that must elapse between
   *         location reports.
   */
  private static long getUpdateIntervalMillis() {
    // The shortest time allowed between reports. It is also used as the minimum time for network
    // updates.
    return ReportingInterval.intervalFor(true, true);
  }

  public static long getRepeatIntervalMillis() {
    // 54 × 60 × 1000 = 3,240,000 ms.
    return 54 * 60 * 1000;
  }

  public static void requestNetworkUpdates(Context context, long minTime) {
    LocationManager locationManager =
        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    Intent intent =
        new Intent(context, LocationFriendService.class);
    // Request code 0 and the same intent must match the PendingIntent in cancelLocationUpdates, or
    // removeUpdates would not find this registration. The PendingIntent is mutable so that the
    // platform can add the location extra that getLocationFromIntent reads.
    PendingIntent pendingIntent =
        PendingIntent.getService(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    // A minimum distance of 0 means only minTime limits how often the service is started.
    locationManager.requestLocationUpdates(
        LocationManager.NETWORK_PROVIDER, minTime, 0.0F, pendingIntent);
  }

  public static void scheduleNetworkUpdates(Context context) {
    // Get updates about the device's location from the Android network
    // provider no more than once per interval.
    requestNetworkUpdates(context, getUpdateIntervalMillis());
  }

  /**
   * Moves the stored terms-accepted flags out of the Android state
   * preferences.
   */
  public static void clearTermsFlags(Context context) {
    migrateLegacyPref(context, ANDROID_STATE_STORAGE, TERMS_ACCEPTED_SETTING);
    migrateLegacyPref(
        context, ANDROID_STATE_STORAGE, BUZZ_TERMS_ACCEPTED_SETTING);
  }

  private static void migrateLegacyPref(Context context, String storageName,
                                        String setting) {
    SharedPreferences storage = context.getSharedPreferences(storageName,
        Context.MODE_PRIVATE);
    // A stored int of 1 becomes true, and any other value becomes false. The key is removed after
    // it is copied, so the move happens at most once; an absent key does nothing.
    if (storage.contains(setting)) {
      AbstractLocationSetting.writeFlag(storage.getInt(setting, 0) == 1, setting);
      storage.edit().remove(setting).commit();
    }
  }

  public static void setServiceEnabled(Context context, boolean enabled) {
    SharedPreferences storage = context.getSharedPreferences(
        ANDROID_FRIEND_SERVICE_STORAGE, Context.MODE_PRIVATE);
    // commit writes synchronously, so the value is on disk before this returns.
    storage.edit().putBoolean(SERVICE_ENABLED_SETTING, enabled).commit();
  }

  public static boolean isServiceEnabled(Context context) {
    SharedPreferences storage = context.getSharedPreferences(
        ANDROID_FRIEND_SERVICE_STORAGE, Context.MODE_PRIVATE);
    return storage.getBoolean(SERVICE_ENABLED_SETTING, false);
  }

  public static boolean isTrackingAllowed(Context context) {
    // Besides answering, this rewrites the stored enabled flag from the terms state. Tracking also
    // needs the privacy setting that resumeTracking applies.
    boolean enabled = TermsManager.isReady();
    setServiceEnabled(context, enabled);
    boolean privacyAllowed = LocationPrivacySettings.isOff();
    return enabled && privacyAllowed;
  }

  /**
   * Returns whether the device was moving at the previous report.
   */
  protected static boolean wasPreviousMoving(Context context) {
    SharedPreferences storage = context.getSharedPreferences(
        ANDROID_FRIEND_SERVICE_STORAGE, Context.MODE_PRIVATE);
    // Defaults to false before the first evaluation stores a value.
    return storage.getBoolean(WAS_PREVIOUS_MOVING_STORAGE, false);
  }

  protected static void setWasPreviousMoving(Context context,
      boolean previousMoving) {
    SharedPreferences storage = context.getSharedPreferences(
        ANDROID_FRIEND_SERVICE_STORAGE, Context.MODE_PRIVATE);
    storage.edit().putBoolean(
        WAS_PREVIOUS_MOVING_STORAGE, previousMoving).commit();
  }

  public static void setPrivacyCheckTime(Context context, long time) {
    storeLong(context, PRIVACY_CHECK_TIME_STORAGE, time);
  }

  public static void setUpdateTime(Context context, long time) {
    storeLong(context, UPDATE_TIME_STORAGE, time);
  }

  private static void storeLong(Context context, String key, long value) {
    context.getSharedPreferences(ANDROID_FRIEND_SERVICE_STORAGE,
        Context.MODE_PRIVATE).edit().putLong(key, value).commit();
  }

  protected static Location loadLastLocation(Context context) {
    SharedPreferences storage = context.getSharedPreferences(
        ANDROID_FRIEND_SERVICE_STORAGE, Context.MODE_PRIVATE);
    String provider = storage.getString(LAST_LOCATION_PROVIDER, null);
    Location location;
    // A missing provider key, or the null written by saveLastLocation, means there is no saved
    // location. Coordinates are stored as microdegree longs and divided back into degrees. No fix
    // time is stored or set.
    if (provider == null) {
      location = null;
    } else {
      location = new Location(provider);
      long lat = storage.getLong(LAST_LOCATION_LAT, 0);
      location.setLatitude(lat / 1000000.0);
      long lng = storage.getLong(LAST_LOCATION_LON, 0);
      location.setLongitude(lng / 1000000.0);
      location.setAccuracy(
          storage.getFloat(LAST_LOCATION_ACCURACY, 0));
    }

    return location;
  }

  protected static void saveLastLocation(Context context, Location location) {
    SharedPreferences.Editor editor = context.getSharedPreferences(
        ANDROID_FRIEND_SERVICE_STORAGE, Context.MODE_PRIVATE).edit();

    // Writing a null provider is enough to make loadLastLocation return null. The coordinate keys
    // are left as they were.
    if (location == null) {
      editor.putString(LAST_LOCATION_PROVIDER, null).commit();
    } else {
      editor.putString(LAST_LOCATION_PROVIDER, location.getProvider());
      editor.putLong(LAST_LOCATION_LAT, (long) (location.getLatitude() * 1000000));
      editor.putLong(LAST_LOCATION_LON, (long) (location.getLongitude() * 1000000));
      editor.putFloat(LAST_LOCATION_ACCURACY, location.getAccuracy());
      editor.commit();
    }
  }

  /**
   * Manual-mode and off-mode handlers each set a different privacy level and cancel network
   * updates. Only resumeTracking re-registers the updates.
   */
  public static void stopTracking(Context context) {
    LocationPrivacySettings.setLimited();
    cancelLocationUpdates(context);
  }

  public static void suspendTracking(Context context) {
    LocationPrivacySettings.setFull();
    cancelLocationUpdates(context);
  }

  public static void resumeTracking(Context context) {
    LocationPrivacySettings.setOff();
    scheduleNetworkUpdates(context);
  }

  public static void cancelLocationUpdates(Context context) {
    LocationManager locationManager =
        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    Intent intent =
        new Intent(context, LocationFriendService.class);
    // This has to be built exactly like the PendingIntent in requestNetworkUpdates so that it
    // matches that registration.
    PendingIntent pendingIntent =
        PendingIntent.getService(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    locationManager.removeUpdates(pendingIntent);
  }

  public static void drainPendingRequests() {
    // Make sure that all pending requests are made.
    while (EventBus.getInstance().hasPending()) {
      EventBus.getInstance().runNext();
    }
  }

  /**
   * Returns the last known location, preferring the network provider.
   */
  public static Location getLastKnownLocation(Context context) {
    LocationManager locationManager =
        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    // Use the network provider.
    Location location = locationManager.getLastKnownLocation(
        LocationManager.NETWORK_PROVIDER);

    // If there is none, try the last location from any enabled provider.
    if (location == null) {
      // The loop body is empty: the condition both fetches and tests, stopping at the first
      // enabled provider with a fix. If every provider is empty, the result is null, and the
      // network provider may be queried a second time here.
      Iterator<String> providers = locationManager.getProviders(true).iterator();
      while (providers.hasNext() && ((location = locationManager
          .getLastKnownLocation(providers.next())) == null));
    }
    return location;
  }

  private static boolean isPluggedIn(Context context) {
    // A null receiver only reads the last sticky battery broadcast; nothing stays registered.
    Intent intent =
        context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (intent != null) {
      int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
      return plugged != 0; // plugged to some charge circuits.
    }
    // False if the BatteryManager is not in effect.
    return false;
  }

}
