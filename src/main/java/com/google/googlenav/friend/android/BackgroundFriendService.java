/*
 * Alarm-driven background run. Each start sets up the session, then posts a reporting-mode request
 * if the hourly privacy check is due, and a location report if an update is due, tracking is
 * allowed and the fix passes evaluation. Both requests go into one EventBus batch, and each sets a
 * pending flag. BackgroundUpdateTask and BackgroundLocationCallback clear their flag and call
 * stopIfIdle, which stops the service once neither flag is set. A message to BackgroundHandler
 * after timeoutMillis forces the stop and releases the wake lock taken at the end of onStart.
 */
package com.google.googlenav.friend.android;

import app.core.AppContext;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import app.geo.GeoPoint;
import app.model.NavSettings;
import app.model.StateManager;
import startup.StartupHooks;
import app.tags.ProtoMessage;

import app.locationhistory.LocationReport;
import app.locationhistory.ModeCallback;
import app.locationhistory.SyncListener;
import app.handlers.TermsManager;

import app.net.EventBus;

import com.google.googlenav.android.AndroidGmmDelegate;

public class BackgroundFriendService extends Service implements
    SyncListener {

  /**
   * Only scheduleAlarm sets this, and nothing shown clears it, so within one process every call
   * after the first does nothing.
   */
  private static volatile boolean alarmScheduled;
  private Handler handler;
  private PowerManager.WakeLock wakeLock;
  private StateManager session;
  /**
   * Set before the reporting-mode request is posted and cleared by BackgroundUpdateTask.read;
   * volatile because the callback writes it and stopIfIdle reads it.
   */
  volatile boolean requestPending;
  volatile boolean locationPending;

  /**
   * With force false this returns while either request is still outstanding, so the later of the
   * two responses is the one that stops the service. The timeout and the early exit in onStart
   * pass true. The isHeld check skips the release when the lock was never acquired, as on that
   * early exit.
   */
  final void stopIfIdle(boolean force) {
    if (!force && (requestPending || locationPending)) {
      return;
    }
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
    stopSelf();
  }

  /**
   * Called from onDestroy. session stays null until onStart has run, which is why it is checked.
   */
  private void stopUpdates() {
    if (session != null) {
      session.pauseAll();
    }

    if (EventBus.getInstance() != null) {
      EventBus.getInstance().stopPending();
    }
  }

  /**
   * Schedules a repeating alarm to start the service.
   */
  public static void scheduleAlarm(Context context) {
    if (!alarmScheduled) {
      Intent intent = new Intent(context, BackgroundFriendService.class);
      PendingIntent alarmIntent = PendingIntent.getService(context, 0,
          intent, PendingIntent.FLAG_IMMUTABLE);
      AlarmManager manager =
          (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      // Cancelling the matching PendingIntent first replaces an alarm left registered by an
      // earlier process, so a second repeating alarm is not added.
      manager.cancel(alarmIntent);
      long timeout = FriendServiceHelper.getRepeatIntervalMillis();
      // The first alarm fires one interval from now and then every 54 minutes (3,240,000 ms).
      // Elapsed-realtime wakeup alarms wake the device and are not moved by wall-clock changes.
      manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
          SystemClock.elapsedRealtime() + timeout, timeout, alarmIntent);
      alarmScheduled = true;
    }
  }

  private void startUpdateRequest() {
    // The flag is set before posting so that a stopIfIdle(false) call in between keeps the service
    // alive until BackgroundUpdateTask.read clears it.
    requestPending = true;
    EventBus.getInstance().post(
        new BackgroundUpdateTask(this, this, null, true));
  }

  public void sendLocationUpdate(Location location, long nextLocationRequestTime) {
    locationPending = true;
    GeoPoint geo = FriendServiceHelper.toLatLng(location);
    int accuracy = (int) location.getAccuracy();
    String provider = location.getProvider();
    // The fix is sent as microdegrees from toLatLng, with its accuracy truncated to whole meters,
    // its provider, its fix time and the next request time. The attached callback clears
    // locationPending when the server answers.
    EventBus.getInstance().post(
        new LocationReport(geo, provider, accuracy, null,
            false, true, false,
            nextLocationRequestTime, NavSettings.getInstance().getDefaultMode(), 
            null, null, new BackgroundLocationCallback(this, this, location), true,
            location.getTime()));
  }

  /**
   * Reporting-mode callbacks. Automatic mode resumes network location updates; off mode and manual
   * mode both cancel them, each with a different privacy setting applied through
   * FriendServiceHelper.
   */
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

  private void scheduleTimeout() {
    // Requires onCreate to have run, since the lock and the handler are created there. The delayed
    // message makes BackgroundHandler force a stop after timeoutMillis, which is 15 s unless
    // changed.
    wakeLock.acquire();
    handler.sendEmptyMessageDelayed(0, FriendServiceHelper.timeoutMillis);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Runs the startup hooks before each bind, and each bind returns a new binder.
    StartupHooks.initialize();
    return new BackgroundBinder(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
    // Created here but only acquired in scheduleTimeout. A partial lock keeps the CPU running
    // while the screen may turn off.
    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BackgroundFriendService");
    handler = new BackgroundHandler(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    stopUpdates();
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);

    AndroidGmmDelegate.initServices(this);
    AppContext.getInstance().getServices().start();

    AndroidGmmDelegate.createSession();
    session = FriendServiceHelper.startSession(this,
        new LocationServiceCallback(this));

    // Example: if the last privacy check was 30 minutes ago and the last update 20 minutes ago,
    // both are under their 60 and 50 minute limits, so the run stops at once with nothing posted.
    if (!TermsManager.isReady() || (!FriendServiceHelper.isPrivacyCheckDue(this)
        && !FriendServiceHelper.isUpdateDue(this))) {
      stopIfIdle(true);
      return;
    }

    // Flushes work already queued on the bus before opening the batch that holds this run's
    // requests.
    FriendServiceHelper.drainPendingRequests();

    EventBus.getInstance().startBatch();

    if (FriendServiceHelper.isPrivacyCheckDue(this)) {
      startUpdateRequest();
    }

    if (FriendServiceHelper.isUpdateDue(this)
        && FriendServiceHelper.isTrackingAllowed(this)) {
      Location location = FriendServiceHelper.getLastKnownLocation(this);
      // Any status other than RESULT_SUCCESS simply posts nothing. No status is logged on this
      // path.
      int status = FriendServiceHelper.evaluateLocationUpdate(this, location);
      if (status == FriendServiceHelper.RESULT_SUCCESS) {
        long nextLocationRequestTime = FriendServiceHelper
            .getNextRequestTime(this, location);
        sendLocationUpdate(location, nextLocationRequestTime);

        // Re-registers the network updates that start LocationFriendService, limited to the
        // minimum interval.
        FriendServiceHelper.scheduleNetworkUpdates(this);
      }
    }

    // If neither request was posted, no callback ever calls stopIfIdle, so only the timeout
    // scheduled next stops the service.
    EventBus.getInstance().runNext();

    scheduleTimeout();
  }
}
