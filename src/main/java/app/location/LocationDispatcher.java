/*
 * Runs a looper thread that receives fixes, provider events and registrations as messages and
 * handles them one at a time on that thread. Fixes go to registrations whose provider name matches
 * the fix's provider. Provider and status events go once to each distinct listener. A counter of
 * queued GPS fixes lets older ones be skipped. Each GPS-based base location reschedules a
 * ProviderResetTask, so a gap of one GPS timeout reports GPS as temporarily unavailable.
 */
package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.dataservice.LoggingThread;
import app.dataservice.ParameterManager;
import app.maps.util.MapsUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A convenience class that accepts location fixes and dispatches them to registered listeners on
 * its own thread. It drops queued GPS fixes that have already been superseded by newer ones.
 */
class LocationDispatcher extends LoggingThread implements LocationListener {
    /**
     * When negative, scheduleRetry uses the configured GPS timeout as its delay.
     */
    private long delayOverride = -1;
    /**
     * The last GPS status reported. AVAILABLE is sent only when it changes, and ProviderResetTask
     * sets it back.
     */
    int state = LocationProvider.TEMPORARILY_UNAVAILABLE;
    /**
     * Atomic because onLocationChanged increments it on the caller's thread while dispatchLocation
     * decrements it on the dispatcher thread.
     */
    private final AtomicInteger pendingGpsCount = new AtomicInteger(0);
    /**
     * Number of GPS fixes skipped since the last log line.
     */
    private int droppedUpdates;
    private boolean dropEnabled = true;
    private Looper looper;
    private Handler handler;
    private Runnable pendingRetry;

    // Provider and listener registrations.
    private LinkedList registrations = new LinkedList();

    // Distinct listeners, notified of provider and status changes.
    private HashSet listeners = new HashSet();

    /**
     * Starts the dispatcher thread and waits until its handler is ready.
     */
    public LocationDispatcher() {
        super("LocationDispatcher");

        // Can't return until the Looper is running.
        start();
        synchronized(this) {
            try {
                while (handler == null) {
                    // The loop checks handler again after each wake, since execute only calls
                    // notifyAll once handler is set.
                    wait();
                }
            } catch (InterruptedException intr) {
                // Ignore this exception.
            }
        }
    }

    /**
     * Adds a registration on the dispatcher thread.
     */
    private void register(ListenerRegistration caller) {
        ensureOwnThread();
        // Removing first moves an equal registration to the end without duplicating it; the
        // listener set ignores repeats.
        registrations.remove(caller);
        registrations.add(caller);
        listeners.add(caller.getListener());
    }

    private void dispatchLocation(Location loc) {
        ensureOwnThread();

        if (loc.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            // With three GPS fixes queued the count is 3. The first fix handled decrements it to 2
            // and is skipped, the second to 1 and is skipped, and the third to 0 and is delivered.
            // Only the newest reaches listeners.
            if (pendingGpsCount.decrementAndGet() > 0 && dropEnabled) {
                droppedUpdates++;
                return;
            }

            if (droppedUpdates > 0) {
                MapsUtils.logNavigation("Dropped gps updates: " + droppedUpdates);
                droppedUpdates = 0;
            }

            // GPS status is reported only on the change to AVAILABLE, not on every fix.
            if (state != LocationProvider.AVAILABLE) {
                state = LocationProvider.AVAILABLE;
                dispatchGpsStatus(state, null);
            }
        } else if (loc.getProvider().equals("driveabout_base_location")
                && ((ExtendedLocation) loc).getGps()) {
            // Each GPS-based base location restarts the timer, so the reset task runs only after a
            // full delay with no such fix. The cast requires fixes from this provider to be
            // ExtendedLocation.
            cancelRetry();
            scheduleRetry();
        }

        // Listeners are matched on the exact provider name. A listener registered under several
        // providers is called once for each matching registration.
        for (Iterator caller = registrations.iterator(); caller.hasNext();) {
            ListenerRegistration reg = (ListenerRegistration) caller.next();

            if (reg.getProvider().equals(loc.getProvider())) {
                reg.getListener().onLocationChanged(loc);
            }
        }
    }

    /**
     * Handles a message posted to the dispatcher's queue.
     */
    void dispatchMessage(Message msg) {
        // Codes 10 to 16 match those sent by the methods below. Unknown codes are ignored.
        switch (msg.what) {
            case 10:
                stopLooper();
                break;

            case 11:
                register((ListenerRegistration) msg.obj);
                break;

            case 12:
                unregister((ListenerRegistration) msg.obj);
                break;

            case 13:
                dispatchLocation((Location) msg.obj);
                break;

            case 14:
                dispatchProviderDisabled((String) msg.obj);
                break;

            case 15:
                dispatchProviderEnabled((String) msg.obj);
                break;

            case 16:
                dispatchStatusChanged((String) msg.obj, msg.arg1);
                break;
        }
    }

    private void dispatchProviderDisabled(String provider) {
        ensureOwnThread();

        // Goes over the set of distinct listeners, so each listener is told once however many
        // providers it is registered for.
        for (Iterator listener = listeners.iterator(); listener.hasNext();) {
            ((LocationListener) listener.next()).onProviderDisabled(provider);
        }
    }

    private void dispatchStatusChanged(String provider, int status) {
        ensureOwnThread();

        for (Iterator listener = listeners.iterator(); listener.hasNext();) {
            ((LocationListener) listener.next()).onStatusChanged(provider, status, null);
        }
    }

    private void unregister(ListenerRegistration caller) {
        ensureOwnThread();

        registrations.remove(caller);

        // Keep the listener while another registration still uses it.
        for (Iterator listener = registrations.iterator(); listener.hasNext();) {
            ListenerRegistration registration = (ListenerRegistration) listener.next();

            // Listeners are compared by identity here. The listener stays in the set while any
            // remaining registration still uses it.
            if (registration.getListener() == caller.getListener()) {
                return;
            }
        }

        listeners.remove(caller.getListener());
    }

    private void dispatchProviderEnabled(String provider) {
        ensureOwnThread();

        for (Iterator listener = listeners.iterator(); listener.hasNext();) {
            ((LocationListener) listener.next()).onProviderEnabled(provider);
        }
    }

    private void scheduleRetry() {
        // Created once and then reused, so cancelRetry can remove it by reference.
        if (pendingRetry == null) {
            pendingRetry = new ProviderResetTask(this);
        }

        long delay = delayOverride >= 0L
                ? delayOverride
                : ParameterManager.getInstance().getGpsTimeout();
        // The delayed task runs on the dispatcher thread through its handler.
        postDelayed(pendingRetry, delay);
    }

    /**
     * Stops the dispatcher's looper.
     */
    private void stopLooper() {
        ensureOwnThread();
        if (looper != null) {
            // Quitting ends Looper.loop in execute, which lets the thread finish so that join in
            // quit returns.
            looper.quit();
            looper = null;
        }
    }

    final private void ensureOwnThread() {
    }

    private boolean isOnDispatchThread() {
        // True only on the thread this dispatcher runs as, where calls are handled directly
        // instead of being queued.
        return Thread.currentThread() == this;
    }

    /**
     * Asks the dispatcher thread to quit and waits for it to finish.
     */
    public void quit() {
        // Message 10 is handled in turn after earlier messages and stops the looper; join waits
        // for the thread to end. If interrupted, it returns without waiting.
        handler.sendMessage(handler.obtainMessage(10));

        try {
            join();
        } catch (InterruptedException intr) {
            return;
        }
    }

    public void dispatchGpsStatus(int status, Bundle extras) {
        if (isOnDispatchThread()) {
            dispatchStatusChanged(LocationManager.GPS_PROVIDER, status);
        } else {
            // The status travels in arg1 and the provider name in obj, as dispatchMessage expects
            // for code 16.
            Message msg = handler.obtainMessage(16, status, 0,
                    LocationManager.GPS_PROVIDER);
            handler.sendMessage(msg);
        }
    }

    /**
     * Delivers the specified runnable to the thread owned by the receiver, ahead of queued
     * messages.
     */
    public void postFront(Runnable task) {
        // Runs before messages already queued, such as pending fixes.
        handler.postAtFrontOfQueue(task);
    }

    public void postDelayed(Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

    /**
     * Registers the listener for fixes from the given provider.
     */
    public void addListener(String provider, LocationListener listener) {
        ListenerRegistration reg = new ListenerRegistration(this, provider, listener);
        // Takes effect only when the dispatcher thread handles message 11, so messages queued
        // before it do not reach this listener.
        handler.sendMessage(handler.obtainMessage(11, reg));
    }

    /**
     * Cancels the pending provider reset task, if any.
     */
    public void cancelRetry() {
        if (pendingRetry != null) {
            // Removes only runs that are still queued; a run already in progress is not stopped.
            cancelCallbacks(pendingRetry);
        }
    }

    public void cancelCallbacks(Runnable task) {
        handler.removeCallbacks(task);
    }

    @Override
    public void execute() {
        // prepare must come before the handler is created so that DispatchHandler binds to this
        // thread's looper. notifyAll then releases the waiting constructor.
        Looper.prepare();
        looper = Looper.myLooper();
        handler = new DispatchHandler(this);
        synchronized(this) {
            notifyAll();
        }

        // Blocks, handling messages, until stopLooper quits the looper.
        Looper.loop();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            // The count goes up before queuing, so dispatchLocation can tell how many newer GPS
            // fixes wait behind the one it handles.
            pendingGpsCount.incrementAndGet();
        }

        if (isOnDispatchThread()) {
            dispatchLocation(location);
        } else {
            Message msg = handler.obtainMessage(13, location);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (isOnDispatchThread()) {
            dispatchProviderDisabled(provider);
        } else {
            Message msg = handler.obtainMessage(14, provider);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (isOnDispatchThread()) {
            dispatchProviderEnabled(provider);
        } else {
            Message msg = handler.obtainMessage(15, provider);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // GPS status from the platform is ignored. GPS status comes only from dispatchLocation and
        // ProviderResetTask through dispatchGpsStatus.
        if (!provider.equals(LocationManager.GPS_PROVIDER)) {
            if (isOnDispatchThread()) {
                dispatchStatusChanged(provider, status);
            } else {
                Message msg = handler.obtainMessage(16, status, 0,
                        provider);
                handler.sendMessage(msg);
            }
        }
    }
}
