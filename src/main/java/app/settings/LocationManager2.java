package app.settings;

import app.net.EventBus;
import app.geo.GeoPoint;
import app.location2.CellIdProvider;
import app.model.TaskDispatcher;
import app.network.NetworkProvider;

import java.util.Vector;

/**
 * Aggregates multiple location providers and collects their data.
 *
 */

public class LocationManager2 implements Runnable {
    /**
     * Only set through setInstance and cleared by clearInstance; getInstance returns null until a
     * manager has been set.
     */
    private static volatile LocationManager2 instance;

    private final Vector listeners = new Vector(2);
    BaseLocationProvider[] providers = new BaseLocationProvider[0];
    boolean needsRestart = true;
    boolean paused = true;
    boolean forced = false;

    /**
     * Returns the current singleton instance.
     */
    public static LocationManager2 getInstance() {
        return instance;
    }

    /**
     * Sets the current singleton.
     *
     * @param mgr the instance to set
     */
    public static void setInstance(LocationManager2 mgr) {
        instance = mgr;
    }

    /**
     * Ranks providers for getBestProvider. Null never wins, and against no current pick an
     * available candidate wins. Otherwise a fix more than 11000 ms newer wins outright: 111001
     * against 100000 wins, while 111000 falls through to the cost test. Equal cost keeps the
     * current pick, so earlier array entries win ties.
     */
    private static boolean isBetter(BaseLocationProvider candidate, BaseLocationProvider current) {
        if (candidate == null) return false;
        if (current == null) return candidate.isAvailable();
        if (candidate.lastFixTime > current.lastFixTime + 11000) return true;
        // getCost can reset a stale provider's stored cost to 99999, so ranking can change
        // provider state.
        return candidate.getCost() < current.getCost();
    }

    public static void clearInstance() {
        instance = null;
    }

    public LocationManager2(boolean forced, String canvasName, String preferredName) {
        // If this condition fails, providers stays an empty array. Every loop then does nothing,
        // and the getBest methods return their fallback values.
        if (forced || "foo".equals(EventBus.getInstance())) {
            Vector providers = new Vector();
            providers.addElement(new NetworkProvider(this));

            // isNetworkEnabled returns false, so only the NetworkProvider is added.
            if (isNetworkEnabled()) providers.addElement(new CellIdProvider(this));

            if (providers.size() > 0) {
                this.providers = new BaseLocationProvider[providers.size()];

                providers.copyInto(this.providers);
            }
        }
    }

    private static final boolean isNetworkEnabled() {
        return false;
    }

    /**
     * Returns the provider that provides the most accurate
     * location data currently available.
     */
    private BaseLocationProvider getBestProvider() {
        BaseLocationProvider best = null;
        for (int i = 0; i < providers.length; i++) {
            if (isBetter(providers[i], best)) {
                best = providers[i];
            }
        }

        return best;
    }

    /**
     * Status reaches listeners only when there is no best provider or the reporter is the best
     * one. A weaker provider's status is dropped.
     */
    public void dispatchStatus(int status, BaseLocationProvider current) {
        BaseLocationProvider b = getBestProvider();

        if (b == null || b == current) {
            // Vector's own methods lock the same object, so addListener waits until this loop has
            // finished.
            synchronized (listeners) {
                for (int i = 0; i < listeners.size(); i++) {
                    TaskListener pl = (TaskListener) listeners.elementAt(i);

                    pl.onCodeResult(status, this);
                }
            }
        }
    }

    public void addListener(TaskListener l) {
        listeners.addElement(l);
    }

    public void removeListener(TaskListener l) {
        listeners.removeElement(l);
    }

    /**
     * Only the current best provider's fixes reach listeners; old is that provider's previous
     * location.
     */
    public void dispatchLocation(GeoPoint old, BaseLocationProvider current) {
        BaseLocationProvider b = getBestProvider();

        if (b == current) {
            synchronized (listeners) {
                for (int i = 0; i < listeners.size(); i++) {
                    TaskListener pl = (TaskListener) listeners.elementAt(i);

                    pl.onLocationResult(old, this);
                }
            }
        }
    }

    /**
     * Sets the forced flag.
     *
     * @param value the new flag value
     */
    public void setForced(boolean value) {
        forced = value;
    }

    /**
     * Returns an array with all location providers.
     */
    public BaseLocationProvider[] getProviders() {
        return providers;
    }

    /**
     * Returns the best number of used satellites, or -1 if none.
     */
    public int getBestSatellites() {
        BaseLocationProvider best = getBestProvider();

        return best != null ? best.getSatellites() : -1;
    }

    /**
     * Returns the name of the best provider.
     */
    public String getBestProviderName() {
        BaseLocationProvider best = getBestProvider();

        return best != null ? best.getName() : "none";
    }

    /**
     * Returns the best number of location sources, or -1 if none.
     */
    public int getBestSources() {
        BaseLocationProvider best = getBestProvider();

        return best != null ? best.getSources() : -1;
    }

    /**
     * Returns the cost of the best provider.
     */
    public int getBestCost() {
        BaseLocationProvider best = getBestProvider();

        // This is the same sentinel the providers use for having no valid cost.
        return best != null ? best.getCost() : 99999;
    }

    /**
     * Returns true if at least one provider is available.
     */
    public boolean hasBestProvider() {
        return getBestProvider() != null;
    }

    /**
     * Returns true if at least one provider is available
     * and all available providers are satisfied.
     */
    public boolean allSatisfied() {
        // This stays false unless some provider is available, so an empty or all-unavailable set
        // is never satisfied.
        boolean p = false;

        for (int i = 0; i < providers.length; i++) {
            BaseLocationProvider provider = providers[i];
            p |= provider.isAvailable();

            if (provider.isAvailable() && !provider.isSatisfied()) return false;
        }

        return p;
    }

    /**
     * Returns true if the best location source has a
     * valid cost.
     */
    public boolean hasBestCost() {
        BaseLocationProvider best = getBestProvider();

        return best != null && best.hasValidCost();
    }

    /**
     * Starts all location providers.
     */
    public synchronized void startAll() {
        paused = false;

        // The first start, and the first one after run found the manager paused, goes through
        // TaskDispatcher so run() starts the providers. Later starts call start directly, which
        // does nothing for a running provider.
        if (needsRestart) {
            needsRestart = false;
            TaskDispatcher.post(this);
        } else {
            for (int i = 0; i < providers.length; i++) {
                providers[i].start();
            }
        }
    }

    /**
     * Starts all providers that are not warming up.
     */
    public synchronized void startInactive() {
        for (int i = 0; i < providers.length; i++) {
            BaseLocationProvider provider = providers[i];

            if (!provider.isWarmingUp()) {
                provider.start();
            }
        }
    }

    /**
     * Stops all location providers.
     */
    public synchronized void stopAll() {
        paused = true;

        for (int i = 0; i < providers.length; i++) {
            providers[i].stop();
        }
    }

    /**
     * Stops the providers that are warming up; stays unpaused
     * if any other provider remains.
     */
    public synchronized void stopReady() {
        // The manager ends paused only when every provider was warming up and has been stopped.
        // With no providers it also ends paused.
        paused = true;

        for (int i = 0; i < providers.length; i++) {
            BaseLocationProvider provider = providers[i];

            if (provider.isWarmingUp()) {
                provider.stop();
            } else {
                paused = false;
            }
        }
    }

    /**
     * Returns the last location from the most accurate source,
     * projected when the map projection requires it.
     */
    public GeoPoint getBestLocation() {
        BaseLocationProvider best = getBestProvider();
        GeoPoint loc = getBestProviderLocation();
        // Only a location that needs projection is replaced; any other is returned as the best
        // provider reports it.
        if (loc != null && LocationOffsetStore.shouldApplyShift(loc))
            loc = LocationOffsetStore.getInstance().applyShift(best.getLocation());
        return loc;
    }

    /**
     * Returns the last location from the most accurate source.
     */
    public GeoPoint getBestProviderLocation() {
        BaseLocationProvider best = getBestProvider();
        return best != null ? best.getLocation() : null;
    }

    /**
     * Returns true if the most accurate source is passive, or,
     * when it has no valid cost, if any provider is passive.
     */
    public boolean isBestPassive() {
        BaseLocationProvider best = getBestProvider();

        if (best == null) return false;

        // When the best provider has no valid cost, any passive provider counts.
        if (best.hasValidCost()) return best.isPassive();

        for (int i = 0; i < providers.length; i++) {
            BaseLocationProvider provider = providers[i];

            if (provider.isPassive()) return true;
        }

        return false;
    }

    /**
     * Resets the processing state of all location providers.
     */
    public void resetAll() {
        for (int i = 0; i < providers.length; i++) {
            BaseLocationProvider provider = providers[i];
            provider.reset();
        }
    }

    /**
     * Starts all providers unless paused; otherwise marks
     * that a restart is needed.
     */
    @Override
    public void run() {
        // If stopAll ran after this task was dispatched, this records that the next startAll must
        // dispatch again.
        synchronized (this) {
            if (paused) {
                needsRestart = true;
                return;
            }
        }

        // paused can change between the two locked blocks, so it is checked again before starting.
        synchronized (this) {
            if (!paused) {
                for (int i = 0; i < providers.length; i++) {
                    providers[i].start();
                }
            }
        }
    }

    /**
     * Returns true if the most accurate source is running.
     */
    public boolean isBestRunning() {
        // When paused, this returns false without consulting the providers.
        if (paused) return false;

        BaseLocationProvider best = getBestProvider();
        if (best == null) {
            return false;
        }
        if (best.hasValidCost()) return best.isEnabled();
        for (int i = 0; i < providers.length; i++) {
            BaseLocationProvider provider = providers[i];
            if (provider.isEnabled()) return true;
        }
        return false;
    }

    public boolean isForced() {
        return forced;
    }
}
