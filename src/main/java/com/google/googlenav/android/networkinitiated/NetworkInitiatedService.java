/*
 * Runs the work triggered by remote broadcasts. onCreate builds the wake lock, the timeout handler
 * and the two intent handlers. Each onStart initializes services and a friend session, passes the
 * unwrapped remote intent to every handler that accepts it, then holds a partial wake lock until
 * StopServiceHandler fires after FriendServiceHelper.timeoutMillis, releases the lock and stops
 * the service. onDestroy then pauses the session, shuts the EventBus down and releases the lock if
 * it is still held.
 */
package com.google.googlenav.android.networkinitiated;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.google.googlenav.android.AndroidGmmDelegate;
import com.google.googlenav.friend.android.FriendServiceHelper;
import com.google.googlenav.friend.android.LocationServiceCallback;

import app.model.StateManager;
import app.net.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Service to process remotely initiated requests.
 * <p>
 * Handles all requests, initializes the friend location session, keeps a
 * wake lock for a fixed timeout, and then shuts down.
 */
public class NetworkInitiatedService extends Service {
  /**
   * A partial wake lock keeps the CPU running with the screen off while posted requests are
   * processed.
   */
  private PowerManager.WakeLock wakeLock;
  private Handler timeoutHandler;

  private List activeHandlers;
  private List handlers;
  private StateManager friendSession;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
        "NetworkInitiatedService");
    // Delayed messages sent to this handler call back into releaseWakeLock and stopSelf.
    timeoutHandler = new StopServiceHandler(this);

    handlers = new ArrayList();
    // Handlers are visited in list order; their accepted actions differ, so at most one handles
    // any given intent.
    handlers.add(new PushRegistrationHandler(this));
    handlers.add(new LocationRequestHandler(this));
    activeHandlers = handlers;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    shutdown();
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);

    // This setup repeats on every start. friendSession is overwritten each time, so shutdown
    // pauses only the latest session.
    AndroidGmmDelegate.initServices(this);
    AndroidGmmDelegate.createSession();

    LocationServiceCallback callback = new LocationServiceCallback(this);
    friendSession = FriendServiceHelper.startSession(this, callback);

    // When the start intent is null, nothing is dispatched, but the wake lock and timeout are
    // still set.
    if (intent != null) {
      Intent remoteIntent = intent.getParcelableExtra("remote_intent");
      dispatchIntent(remoteIntent);
    }

    acquireWakeLockWithTimeout();
  }

  /**
   * Every handler whose accepts returns true receives the intent, not just the first match.
   */
  void dispatchIntent(Intent remoteIntent) {
    for (Iterator i = handlers.iterator(); i.hasNext();) {
      IntentHandler r = (IntentHandler) i.next();
      if (r.accepts(remoteIntent)) {
        r.handle(remoteIntent);
      }
    }
  }

  private void acquireWakeLockWithTimeout() {
    wakeLock.acquire();
    // Each start schedules another timeout. The first one to fire calls stopSelf, which stops the
    // whole service.
    timeoutHandler.sendEmptyMessageDelayed(0, FriendServiceHelper.timeoutMillis);
  }

  /**
   * Package-private so StopServiceHandler can call it. The isHeld check lets both the timeout and
   * onDestroy call it, since releasing an unheld wake lock throws.
   */
  final void releaseWakeLock() {
    if (wakeLock.isHeld()) {
      wakeLock.release();
    }
  }

  /**
   * Pauses the session and shuts the bus down before the lock is released, so the CPU stays awake
   * while they wind down.
   */
  private void shutdown() {
    if (friendSession != null) {
      friendSession.pauseAll();
    }

    if (EventBus.getInstance() != null) {
      EventBus.getInstance().shutdown();
    }

    releaseWakeLock();
  }
}
