package app.locationhistory;

import app.browser2.FriendsLayer;
import app.core.AppContext;
import app.geo.GeoPoint;
import app.model.LifecycleListener;
import app.model.NavSettings;
import app.net.EventBus;
import app.settings.LocationManager2;
import app.settings.TaskListener;
import app.tags.ProtoMessage;
import app.tasks2.DelayedTask;
import app.tasks2.TaskRunner;
import callbacks.MapCallbacks;
import java.util.Vector;

/**
 * Keeps the location reporting of the friends layer: passes location fixes on to its listeners,
 * remembers the last one, reports it while reporting is automatic, switches the reporting mode
 * on the server, and checks the mode now and then while started.
 */
public class SyncManager implements SyncListener, TaskListener, LifecycleListener {
    /** How often the periodic check runs; PeriodicSyncTask itself asks at most every 40 minutes. */
    private static final long CHECK_PERIOD = 60000L;

    /** Guards lastSyncTime and the periodic task. */
    final Object syncLock = new Object();
    /** When the mode was last asked for, on the clock's sequence. */
    long lastSyncTime;
    /** Where replies post their work; also handed to the requests for error handling. */
    final MapCallbacks executor;

    private final TaskRunner runner;
    private final Vector listeners = new Vector();
    private final Object fixLock = new Object();
    private volatile boolean active;
    private DelayedTask periodicCheck;
    private GeoPoint lastPosition;
    private String lastProvider;
    private int lastAccuracy;
    private long lastFixTime;
    private FriendsLayer delegate;
    private GeoPoint pendingLocation;
    private Long pendingTime;

    public SyncManager(MapCallbacks executor, TaskRunner runner) {
        this.executor = executor;
        this.runner = runner;
    }

    /**
     * Whether a fix has moved far enough from the old one to count; the distance is raised to
     * 50 m, and 99999 or a negative one turns the check off. Missing points never count.
     */
    public static boolean isStale(GeoPoint location, int minDistance, GeoPoint oldLocation) {
        if (oldLocation == null || location == null) {
            return false;
        }
        if (minDistance < 0 || minDistance == 99999) {
            return false;
        }
        long distance = Math.max(minDistance, 50);
        return oldLocation.squaredDistance(location) > distance * distance;
    }

    /**
     * The location to show for a new fix: the old one while the fix stays within its accuracy of
     * it, so the shown point does not jitter, else the fix.
     */
    public static GeoPoint mergeLocation(GeoPoint location, int accuracy, GeoPoint oldLocation) {
        if (location == null || oldLocation == null || isStale(location, accuracy, oldLocation)) {
            return location;
        }
        return oldLocation;
    }

    public void addListener(TaskListener listener) {
        listeners.addElement(listener);
    }

    public void removeListener(TaskListener listener) {
        listeners.removeElement(listener);
    }

    /** The layer told of mode changes; a location set by hand before it came is handed over. */
    public void setDelegate(FriendsLayer layer) {
        delegate = layer;
        if (delegate != null && pendingLocation != null) {
            delegate.onReportingManual(pendingLocation, pendingTime, null, false, null);
            clearPending();
        }
    }

    private void clearPending() {
        pendingLocation = null;
        pendingTime = null;
    }

    private boolean shouldReport() {
        return active && LocationPrivacySettings.isOff();
    }

    public void onCodeResult(int code, LocationManager2 source) {
        int count = listeners.size();
        for (int i = 0; i < count; i++) {
            ((TaskListener) listeners.elementAt(i)).onCodeResult(code, source);
        }
    }

    /** Passes the fix on, then remembers it with its provider and accuracy. */
    public void onLocationResult(GeoPoint location, LocationManager2 source) {
        int count = listeners.size();
        for (int i = 0; i < count; i++) {
            ((TaskListener) listeners.elementAt(i)).onLocationResult(location, source);
        }
        synchronized (fixLock) {
            lastPosition = location;
            lastProvider = source.getBestProviderName();
            lastAccuracy = source.getBestCost();
            lastFixTime = AppContext.getInstance().getClock().now();
        }
    }

    /** Automatic reporting; the last fix is reported on the switch. */
    public void onReportingAutomatic(boolean send, ModeCallback callback) {
        clearPending();
        if (send) {
            EventBus.getInstance().post(
                    new PrivacyUpdateMessage(true, ReportingModeRequest.MODE_AUTOMATIC, executor, callback));
        }
        if (!LocationPrivacySettings.isOff()) {
            LocationPrivacySettings.setOff();
            if (delegate != null) {
                delegate.onReportingAutomatic(send, callback);
            }
            resume(true, true);
        }
    }

    /** Reporting turned off. */
    public void onReportingOff(boolean send, ModeCallback callback) {
        clearPending();
        if (send) {
            EventBus.getInstance().post(
                    new PrivacyUpdateMessage(true, ReportingModeRequest.MODE_DISABLED, executor, callback));
        }
        if (!LocationPrivacySettings.isFull()) {
            LocationPrivacySettings.setFull();
            if (delegate != null) {
                delegate.onReportingOff(send, callback);
            }
        }
    }

    /**
     * A location set by hand: it goes to the layer, or waits for one, and is reported at once.
     */
    public void onReportingManual(GeoPoint location, Long time, ProtoMessage payload, boolean send,
            ModeCallback callback) {
        clearPending();
        if (send) {
            EventBus.getInstance().post(
                    new PrivacyUpdateMessage(true, ReportingModeRequest.MODE_MANUAL, executor, callback));
        }
        if (!LocationPrivacySettings.isLimited()) {
            LocationPrivacySettings.setLimited();
        }
        if (delegate != null) {
            delegate.onReportingManual(location, time, payload, send, callback);
        } else {
            pendingLocation = location;
            pendingTime = time;
        }
        if (location != null) {
            sendLocation(location, "manual", 0, payload, true, true, true, -1L, false,
                    time != null ? time.longValue() : AppContext.getInstance().getClock().now());
        }
    }

    /**
     * Reports the last fix while reporting is automatic; otherwise only asks for the mode.
     * Nothing happens before the first fix.
     */
    public void resume(boolean highPriority, boolean simpleMode) {
        GeoPoint position;
        String provider;
        int accuracy;
        long fixTime;
        synchronized (fixLock) {
            if (lastPosition == null) {
                return;
            }
            position = lastPosition;
            provider = lastProvider;
            accuracy = lastAccuracy;
            fixTime = lastFixTime;
        }
        if (!shouldReport()) {
            requestState(false);
        } else {
            sendLocation(position, provider, accuracy, null, LocationPrivacySettings.isLimited(),
                    highPriority, simpleMode, -1L, false, fixTime);
        }
    }

    /** Asks the server for the reporting mode. */
    public void requestState(boolean background) {
        synchronized (syncLock) {
            lastSyncTime = AppContext.getInstance().getClock().getSequence();
            EventBus.getInstance().post(new ReportingModeRequest(this, executor, background));
        }
    }

    /** A reply asked for a new check of the mode: it is asked for at once. */
    public void notifyQueue() {
        requestState(true);
    }

    private void sendLocation(GeoPoint location, String source, int accuracy,
            ProtoMessage cellInfo, boolean manual, boolean highPriority, boolean simpleMode,
            long credits, boolean noRetry, long fixTime) {
        synchronized (syncLock) {
            lastSyncTime = AppContext.getInstance().getClock().getSequence();
        }
        EventBus.getInstance().post(new LocationReport(location, source, accuracy, cellInfo, manual,
                highPriority, simpleMode, credits, NavSettings.getInstance().getDefaultMode(), this,
                executor, new ResultHandler(this), noRetry, fixTime));
    }

    /** Started: the last fix is reported and the mode is checked every little while. */
    public synchronized void onStart() {
        active = true;
        synchronized (syncLock) {
            if (periodicCheck == null) {
                periodicCheck = new DelayedTask(runner, new PeriodicSyncTask(this, this));
                periodicCheck.setDelay(CHECK_PERIOD);
                periodicCheck.setPeriod(CHECK_PERIOD);
            } else {
                periodicCheck.cancel();
            }
            periodicCheck.submit();
        }
        if (shouldReport()) {
            resume(false, false);
        }
    }

    public synchronized void onStop() {
        active = false;
        stopChecks();
    }

    public synchronized void onPause() {
        active = false;
        stopChecks();
    }

    /** Back in front: reporting and the checks go on. */
    public void onResume() {
        onStart();
    }

    public void onDestroy() {
        onStop();
    }

    private void stopChecks() {
        synchronized (syncLock) {
            if (periodicCheck != null) {
                periodicCheck.cancel();
            }
        }
    }
}
