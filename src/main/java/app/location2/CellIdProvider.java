package app.location2;

import app.core.AppContext;
import app.geo.GeoPoint;
import app.settings.BaseLocationProvider;
import app.settings.LocationFix;
import app.settings.LocationManager2;
import app.settings.ResultCallback;
import util.MathUtil;

import java.util.Vector;

/**
 * Class used to report the position using the cellId method.
 */
public class CellIdProvider extends BaseLocationProvider implements ResultCallback {
    /**
     * Caps the sample history.
     */
    private static int maxHistory = 6;

    private final Object lock2 = new Object();
    /**
     * True from a lookup request until onResults. Readers wait on lock2 for it to clear.
     */
    private volatile boolean busy = false;

    private CellId current;

    private CellLocator scheduler = new CellLocator();

    /** The recent cell records. */
    private Vector recentRecords;

    /** The times when the records were added. */
    private Vector recentTimes;

    private Vector listeners;

    /** The cached readings of cell towers. */
    private final CellCache cache = CellCache.load();

    /**
     * Constructs a CellIdProvider.
     *
     * @param delegate The composite location provider
     */
    public CellIdProvider(LocationManager2 delegate) {
        super(delegate, true, false);
    }

    /** Adds a sample and updates the estimated location. */
    private synchronized void recordSample(CellRecord record) {
        if (null != record && record.hasSignal()) {
            // The current time
            long now = AppContext.getInstance().getClock().now();

            // Both vectors shift together, so each index pairs a record with its time.
            if (recentRecords.size() == maxHistory) {
                recentRecords.removeElementAt(0);
                recentTimes.removeElementAt(0);
            }

            recentRecords.addElement(record);
            recentTimes.addElement(new Long(now));

            // Use samples that are recent enough
            long goodTime = now - 30000;

            long xsum = 0;
            long ysum = 0;
            long sum = 0;

            // Look for the best signal
            int bestSignal = Integer.MAX_VALUE;
            CellRecord bestRecord = null;

            int count = 0;
            int size = recentRecords.size();

            // Scans newest first and stops at the first sample older than 30,000 ms. This relies
            // on times being added in order.
            for (int n = size - 1; n >= 0; --n) {
                CellRecord sample = ((CellRecord) recentRecords.elementAt(n));

                if (((Long) recentTimes.elementAt(n)).longValue() < goodTime) {
                    break;
                }

                GeoPoint loc = sample.getLocation();

                // Coordinates are summed in long so six int values cannot overflow.
                xsum += loc.getLatitude();
                ysum += loc.getLongitude();

                int signal = sample.getSignal();
                sum += sample.getSignal();

                // The smallest signal value wins.
                if (signal < bestSignal) {
                    bestSignal = signal;
                    bestRecord = sample;
                }

                count++;
            }

            int signalM = record.getSignal();
            boolean wide = false;

            GeoPoint location = record.getLocation();

            // If there are recent samples
            if (0 != count) {
                // Compute an average location
                location = new GeoPoint((int) (xsum / count),
                        (int) (ysum / count));

                long maxDist = 0;

                // Check if the approximate location is not outside
                // the bounds of the estimated signal strengths
                for (int n = size - count; n < size; ++n) {
                    CellRecord sample = ((CellRecord) recentRecords.elementAt(n));

                    // Consider the signal strength to be half the distance
                    long dist = sample.getLocation().distanceTo(location);
                    int recordSignal = sample.getSignal();
                    // A sample farther from the average than its signal squared makes the estimate
                    // wide.
                    wide |= dist > (recordSignal * recordSignal);
                    dist = MathUtil.clamp(dist, 0,
                            dist / 2);
                    maxDist += dist;
                }

                if (wide) {
                    signalM = (int) (maxDist / count);
                } else {
                    long dist = bestRecord.getLocation().distanceTo(location);
                    signalM = (int)
                            Math.max(bestSignal, MathUtil.clamp(dist, 0, dist / 2));
                }
            }

            setLocation(location, -1, -1, signalM);
        }
    }

    /**
     * A null cell, or one older than 720,000 ms (12 minutes), is stale.
     */
    private static boolean isStale(CellId cell) {
        return (null == cell)
                ? true
                : (AppContext.getInstance().getClock().now() - cell.getTimestamp() > 720000L);
    }


    private void handleState(int status) {
        if (status == 2) {
            // Status 2 marks the provider unavailable. Other codes are passed on as reports.
            available = false;
        } else if (status == 1) {
            reportStatus(4);
        } else {
            reportStatus(1);
        }
    }

    private void waitWhileBusy() {
        synchronized (lock2) {
            // Loops to recheck after each wakeup. Interrupts are swallowed and the wait continues
            // until the lookup ends or the provider stops.
            while (busy && !stopped) {
                try {
                    lock2.wait();
                } catch (InterruptedException e) {
                    // Do nothing
                }
            }
        }
    }

    private void wakeWaiters() {
        synchronized (lock2) {
            // Wakes both waitWhileBusy and the 5-second wait in poll.
            lock2.notifyAll();
        }
    }

    /** Looks up the current cell and requests its location if needed. */
    private void lookupCurrentCell() {
        // Don't waste time and memory on the unknown cell
        if (null == current || !current.isKnown()) {
            handleState(2);
            return;
        }

        // Look up the cell in the cache
        CellRecord cellRecord =
                cache.find(current.getMcc(), current.getMnc());

        // If this is a new station
        boolean stale = (null == cellRecord || cellRecord.isExpired());
        // A lookup runs only when nothing is cached or the cached record is over four hours old.
        if (stale) {
            // Request the location of the current cell tower
            CellId[] many = new CellId[] { current };
            busy = true;
            scheduler.locate(many, true, false, this);
        }

        // Start by reusing the last location
        recordSample(cellRecord);
    }

    /**
     * Gets the name of this location provider.
     *
     * @return The name of this location provider
     */
    @Override
    public String getName() {
        return "cellid";
    }

    /**
     * Called with results to handle.
     *
     * @param results The results
     */
    @Override
    public void onResults(LocationFix[] results) {
        // Anything other than exactly one result counts as a failure.
        if (null == results || results.length != 1) {
            handleState(1);
        } else {
            LocationFix fix = results[0];

            if (fix.isValid()) {
                CellRecord record =
                        new CellRecord(current.getMcc(),
                                current.getMnc(),
                                fix.getAccuracy(),
                                fix.getLocation(),
                                AppContext.getInstance().getClock().now());

                recordSample(record);
                cache.put(record);
            } else {
                // Remember that the request was not possible
                cache.put(CellRecord.create(current.getMcc(),
                        current.getMnc()));
                handleState(1);
            }
        }

        // Always cleared, even on failure, so poll never waits forever.
        busy = false;
        wakeWaiters();
    }

    @Override
    protected void onStart() {
        // Wake up waiting threads
        wakeWaiters();

        // Persist the cache
        cache.save();
    }

    @Override
    protected void poll() {
        // Get the current cell tower
        CellId.getCurrent();

        // If cellid-based positioning is not possible
        boolean noNet = !CellId.isEnabled();
        if (noNet) {
            handleState(2);
            return;
        }

        // Initialize structures for dealing with history readings
        recentRecords = new Vector(maxHistory);
        recentTimes = new Vector(maxHistory);

        // While we're running, check the current cell
        while (!stopped) {
            CellId cid = CellId.getCurrent();

            // Update when the cell changed or the cost is not valid,
            // provided the new cell is known
            boolean refresh = (current == null || !current.equals(cid)
                    || !hasValidCost()) && cid.isKnown();

            if (refresh) {
                current = cid;

                // Look up this station
                lookupCurrentCell();

                // Wait for the pending lookup to finish
                waitWhileBusy();

                // Notify listeners
                if (null != listeners) {
                    int count = listeners.size();

                    for (int n = 0; n < count; ++n) {
                        CellListener listener =
                                (CellListener) listeners.elementAt(n);

                        listener.onCellChanged(current);
                    }
                }
            } else if (hasValidCost() && null != current && current.equals(cid)
                    && !isStale(current)) {
                // Reuse current cached value
                current = cid;
                recordSample(cache.find(current.getMcc(), current.getMnc()));
            } else if (isStale(current)) {
                resetCost();
            }

            // Wait before checking the cell again
            try {
                synchronized (lock2) {
                    // Waits up to 5 seconds, or less if wakeWaiters notifies.
                    lock2.wait(5000);
                }
            } catch (InterruptedException e) {
                // Do nothing
            }
        }
    }

    @Override
    public boolean isEnabled() {
        // True only while a lookup is pending.
        return busy;
    }

    @Override
    public void reset() {
        wakeWaiters();
    }
}
