/*
 * Base for location sources that poll on their own thread and report fixes and status codes to a
 * LocationManager2. After start, run calls the subclass's poll, which reports through setLocation
 * and watches the volatile stopped flag and lock; stop wakes it and saves the last fix. A cost of
 * 99999 means there is no usable fix.
 */
package app.settings;

import app.core.AppContext;
import app.core.Clock;
import app.core.PersistentStore;
import app.geo.GeoPoint;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Abstract class that wraps a location provider and keeps
 * its last fix.
 *
 */
public abstract class BaseLocationProvider implements Runnable {
    private final LocationManager2 manager;
    private final boolean passive;

    protected long lastFixTime;
    protected long timeoutMillis = 5000;

    private GeoPoint lastLocation;
    private int cost;
    private int satellites;
    private int sources;

    protected boolean available;

    protected volatile boolean stopped = true;
    protected final Object lock = new Object();

    protected BaseLocationProvider(LocationManager2 manager, boolean available, boolean canvasName) {
        this.manager = manager;
        this.available = available;
        this.passive = canvasName;

        resetCost();

        loadLastLocation();
    }

    /**
     * Defaults are point (0,0) and time 0. A stored fix less than 12 minutes (720000 ms) old
     * replaces them only after every read succeeds. Fields are read as time, cost, point, the
     * order saveLastLocation writes them.
     */
    private void loadLastLocation() {
        lastLocation = new GeoPoint(0, 0);
        lastFixTime = 0;

        DataInput in = PersistentStore.read(lastLocationKey());

        if (in != null) {
            try {
                long time = in.readLong();
                if (getClock().now() - time < 12 * 60000) {
                    int cost = in.readInt();
                    lastLocation = GeoPoint.read(in);
                    lastFixTime = time;
                    this.cost = cost;
                }
            } catch (IOException ex) {
                // ignored
            }

            // The record is erased whenever one existed, fresh or stale, so each saved fix loads
            // at most once.
            AppContext.getInstance().getStorage().write(null, lastLocationKey());
        }
    }

    private String lastLocationKey() {
        // Each runtime subclass gets its own record.
        return "LastLocation_" + getClass().getName();
    }

    private void saveLastLocation() {
        // Nothing is saved while getCost reports 99999, which includes fixes older than 12
        // minutes.
        if (!hasValidCost()) return;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutput out = new DataOutputStream(baos);

        try {
            out.writeLong(lastFixTime);
            out.writeInt(cost);
            GeoPoint.write(lastLocation, out);
            
            AppContext.getInstance().getStorage().write(baos.toByteArray(), lastLocationKey());
        } catch (IOException ex) {
            // ignored
        }
    }

    public abstract String getName();

    protected void reportStatus(int status) {
        // Locking the manager stops dispatches from different provider threads from interleaving.
        synchronized (manager) {
            manager.dispatchStatus(status, this);
        }
    }

    protected final void setLocation(GeoPoint location, int newSatellites, int newSources, int newCost) {
        // Listeners get the previous point, and the manager notifies them only if this provider
        // ranks best after the update.
        GeoPoint old = lastLocation;
        lastLocation = location;
        satellites = newSatellites;
        sources = newSources;
        cost = newCost;
        lastFixTime = getClock().now();

        available = true;

        synchronized (manager) {
            manager.dispatchLocation(old, this);
        }
    }

    protected abstract void onStart();

    protected abstract void poll();

    public boolean isWarmingUp() {
        return false;
    }

    public boolean isSatisfied() {
        return false;
    }

    public boolean isEnabled() {
        return available;
    }

    public void reset() {
    }

    protected void resetCost() {
        cost = 99999;
    }

    public int getSatellites() {
        return satellites;
    }

    public int getSources() {
        return sources;
    }

    public int getCost() {
        // Ageing resets the field itself: a cost-50 fix checked 720001 ms after it was taken
        // yields 99999 until the next setLocation.
        if (available && getClock().now() - lastFixTime > 12 * 60000) resetCost();
        return available ? cost : 99999;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean hasValidCost() {
        return getCost() < 99999;
    }

    public synchronized void stop() {
        if (!stopped) {
            // This is set before notifying, so a poll loop woken on lock sees the stop.
            stopped = true;

            synchronized (lock) {
                lock.notifyAll();
            }

            onStart();
            saveLastLocation();
        }
    }

    public synchronized void start() {
        if (stopped) {
            stopped = false;
            // Each start spawns a fresh thread, so a stopped provider can poll again.
            new Thread(this, "BaseLocationProvider").start();
        }
    }

    public GeoPoint getLocation() {
        return lastLocation;
    }

    public boolean isPassive() {
        return passive;
    }

    protected Clock getClock() {
        return AppContext.getInstance().getClock();
    }

    @Override
    public void run() {
        try {
            poll();
        } catch (SecurityException ex) {
            // Only SecurityException is caught, and it ends polling with status 3.
            reportStatus(3);
        }
    }
}
