/*
 * Service started by network location updates and by LocationServiceCallback. It does no work
 * while the app process checked in isMapsInForeground is in the foreground. Otherwise it starts
 * the session, re-arms the background alarm, checks the privacy setting, and evaluates the
 * delivered fix. When evaluation returns RESULT_SUCCESS, it posts both a location report and a
 * reporting-mode request in one batch. It then holds a wake lock until LocationFriendCallback and
 * LocationUpdateTask have both cleared their pending flags, or until LocationHandler forces
 * finishWithStatus after timeoutMillis. Unlike the background service, it sends the reporting-mode
 * request on every report.
 */
package com.google.googlenav.friend.android;

import app.core.AppContext;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import app.geo.GeoPoint;
import app.model.NavSettings;
import app.model.StateManager;
import startup.StartupHooks;
import app.tags.ProtoMessage;

import app.locationhistory.LocationReport;
import app.locationhistory.ModeCallback;
import app.locationhistory.SyncListener;

import java.util.List;

import app.net.EventBus;

import com.google.googlenav.android.AndroidGmmDelegate;

public class LocationFriendService extends Service implements SyncListener {

  private PowerManager.WakeLock wakeLock;
  private Handler handler;
  private final IBinder binder = new LocationBinder(this);
  private StateManager session;
  /**
   * Written by the two callbacks and read in finishWithStatus; volatile so those writes are
   * visible.
   */
  volatile boolean requestPending;
  volatile boolean locationPending;
  /**
   * When set in onCreate, the wake lock and handler are never created, so onStart must return
   * before using them.
   */
  private boolean skipService;

  /**
   * Without force, this returns while either request is outstanding. The status is logged with a
   * null location, so a timeout logs event 65 with "2", while RESULT_SUCCESS logs nothing.
   */
  final void finishWithStatus(int status, boolean force) {
    if (!force && (requestPending || locationPending)) {
      return;
    }
    FriendServiceHelper.logUpdateStatus(status, null);
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
    stopSelf();
  }

  private void startUpdateRequest() {
    requestPending = true;
    EventBus.getInstance().post(
        new LocationUpdateTask(this, this, null, true));
  }

  private boolean isMapsInForeground() {
    KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    // With the keyguard up, the check reports false, so the service still runs on a locked screen.
    if (keyguard != null && keyguard.inKeyguardRestrictedInputMode()) {
      return false;
    }
    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    List<RunningAppProcessInfo> list = manager.getRunningAppProcesses();
    if (list == null) {
      return false;
    }
    for (RunningAppProcessInfo info : list) {
      if ("com.google.android.apps.maps".equals(info.processName)) {
        // Only the first process entry with that name is checked, and only IMPORTANCE_FOREGROUND
        // counts.
        return info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
      }
    }
    return false;
  }

  public void sendLocationUpdate(Location location, long nextLocationRequestTime) {
    // onStart never passes null here, because evaluateLocationUpdate returns RESULT_NULL_LOCATION
    // for a null fix.
    if (location == null) {
      finishWithStatus(FriendServiceHelper.RESULT_SUCCESS, false);
      return;
    }

    // Set before posting, so a finish check in between keeps the service running until the
    // callback clears it.
    locationPending = true;
    GeoPoint geo = FriendServiceHelper.toLatLng(location);
    int accuracy = (int) location.getAccuracy();
    String provider = location.getProvider();
    EventBus.getInstance().post(
        new LocationReport(geo, provider, accuracy, null, false, true, false,
            nextLocationRequestTime, NavSettings.getInstance().getDefaultMode(), null, null,
            new LocationFriendCallback(this, this, location), true, location.getTime()));
  }

  @Override
  public void onReportingAutomatic(boolean twice, ModeCallback modeCallback) {
    FriendServiceHelper.resumeTracking(this);
  }

  @Override
  public void onReportingOff(boolean twice, ModeCallback modeCallback) {
    FriendServiceHelper.suspendTracking(this);
  }

  @Override
  public void onReportingManual(GeoPoint location, Long accuracy, ProtoMessage localInfo,
                           boolean fromCache, ModeCallback modeCallback) {
    FriendServiceHelper.stopTracking(this);
  }

  @Override
  public IBinder onBind(Intent intent) {
    StartupHooks.initialize();
    return binder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The decision is made once per service instance. onStart checks again for starts that arrive
    // later.
    if (isMapsInForeground()) {
      skipService = true;
      stopSelf();
    } else {
      PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
      wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LocationFriendService");
      // Each onStart acquires it and one finish releases it, so repeated starts must not stack.
      wakeLock.setReferenceCounted(false);
      handler = new LocationHandler(this);
    }
  }

  @Override
  public void onDestroy() {
    // The pending timeout is removed so that it cannot call finishWithStatus after the service is
    // gone.
    if (handler != null) {
      handler.removeMessages(0);
    }
    if (EventBus.getInstance() != null) {
      EventBus.getInstance().stopPending();
    }
    if (session != null) {
      session.pauseAll();
    }
  }

  private static Location getLocationFromIntent(Context context, Intent intent) {
    // The intent may be null, or may carry no location extra; either way the last known fix is
    // used.
    Location location = intent == null ? null : (Location) intent.getParcelableExtra(
        LocationManager.KEY_LOCATION_CHANGED);
    if (location == null) {
      // If the intent carries no location, use the last known location.
      location = FriendServiceHelper.getLastKnownLocation(context);
    }
    return location;
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);

    // skipService covers the case where Maps was in the foreground at creation; the first check
    // covers it coming to the foreground later.
    if (isMapsInForeground() || skipService) {
      // Nothing to do while Maps is in the foreground.
      this.stopSelf();
      return;
    }

    AndroidGmmDelegate.initServices(this);
    AppContext.getInstance().getServices().start();

    AndroidGmmDelegate.createSession();

    session = FriendServiceHelper.startSession(this, new LocationServiceCallback(this));

    // Re-arms the background alarm. This does nothing if it was already scheduled in this process.
    BackgroundFriendService.scheduleAlarm(this);

    // This call also rewrites the stored enabled flag.
    if (!FriendServiceHelper.isTrackingAllowed(this)) {
      FriendServiceHelper.logUpdateStatus(FriendServiceHelper.RESULT_WRONG_LOCATION_PRIVACY, null);
      stopSelf();
      return;
    }

    Location location = getLocationFromIntent(this, intent);
    // Any other status is logged with the fix and ends the run before the wake lock is acquired.
    // Example: RESULT_TOO_SOON when the last update was more recent than the minimum interval.
    int status = FriendServiceHelper.evaluateLocationUpdate(this, location);
    if (status != FriendServiceHelper.RESULT_SUCCESS) {
      FriendServiceHelper.logUpdateStatus(status, location);
      stopSelf();
      return;
    }

    FriendServiceHelper.drainPendingRequests();

    EventBus.getInstance().startBatch();

    long nextLocationRequestTime = FriendServiceHelper.getNextRequestTime(
        this, location);
    sendLocationUpdate(location, nextLocationRequestTime);

    // Posted after the report, in the same batch, so both pending flags are set before runNext.
    startUpdateRequest();

    EventBus.getInstance().runNext();

    // The lock is not reference counted, so repeated starts hold one lock. Removing the earlier
    // timeout restarts the wait from the latest start.
    wakeLock.acquire();
    handler.removeMessages(0);
    handler.sendEmptyMessageDelayed(0, FriendServiceHelper.timeoutMillis);
  }

}
