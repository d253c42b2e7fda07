/*
 * Wraps each raw GPS fix, marks it as GPS and runs it through fixed steps. Accuracy is scaled,
 * bearings are held back until the first non-zero one, and the satellite count comes from the
 * latest status. A fix that is not dropped then gets a worse accuracy when satellites are few and
 * loses implausible speeds. After a gap between fixes it is flagged inaccurate for a while, and
 * finally it is forwarded by LocationFilter. hasBearing, hasEnoughSatellites, lastFixTime and
 * holdUntil carry over from fix to fix.
 */
package app.location;

import android.location.Location;
import android.location.LocationListener;

import app.dataservice.ParameterManager;
import app.dataservice.TimingConfig;

/**
 * Adjusts raw GPS fixes: scales the accuracy, filters bearing and speed, drops fixes with too
 * few satellites once enough have been seen, and marks fixes as inaccurate for a while after a
 * gap between fixes.
 */
public class GpsFixupListener extends LocationFilter {
    private long lastFixTime = -1;
    private boolean hasBearing;
    private long holdUntil = 0;
    private TimingConfig settings;
    private boolean hasEnoughSatellites;
    /**
     * Volatile, so a status written by setStatus on any thread is seen when applyStatus reads it.
     */
    private volatile SatelliteStatus status;

    public GpsFixupListener(LocationListener client) {
        super("driveabout_gps_fixup", client);
    }

    private void applyStatus(ExtendedLocation loc) {
        if (status != null) {
            loc.setSatelliteCount(status.getSatellitesUsed());
        }
    }

    private void applyAccuracyScale(Location loc) {
        if (loc.hasAccuracy()) {
            // Floor of 4 m: an accuracy of 3 with a scale of 1.0 becomes 4.
            loc.setAccuracy(Math.max(4.0f, loc.getAccuracy() * settings.getAccuracyScale()));
        }
    }

    private void applyBearingFilter(Location loc) {
        // A zero bearing counts as no bearing until the first non-zero one arrives. After that
        // every bearing passes, zero included.
        if (!hasBearing && loc.hasBearing() && loc.getBearing() != 0.0f) {
            hasBearing = true;
        }
        if (!hasBearing) {
            loc.removeBearing();
        }
    }

    private boolean shouldDrop(ExtendedLocation loc) {
        // A fix with no satellite count is never dropped.
        if (!loc.hasFix()) {
            return false;
        } else {
            int satCount = loc.getSatelliteCount();
            if (satCount >= 3) {
                hasEnoughSatellites = true;
            }
            // Low counts pass until one fix with at least 3 satellites has been seen. From then
            // on, fixes with 0 to 2 satellites are dropped.
            return hasEnoughSatellites && satCount < 3;
        }
    }

    private void boostAccuracy(ExtendedLocation loc) {
        // Only widens the accuracy radius up to the maximum; it never narrows it.
        if (hasEnoughSatellites && loc.hasFix() && loc.getSatelliteCount() < settings.getMinSatellites()
                && loc.getAccuracy() < settings.getMaxAccuracy()) {
            loc.setAccuracy(settings.getMaxAccuracy());
        }
    }

    private void dropSpeed(ExtendedLocation loc) {
        // Speeds over 100 m/s are removed, and the rest of the fix is kept.
        if (loc.hasSpeed() && loc.getSpeed() > 100.0f) {
            loc.removeSpeed();
        }
    }

    private void throttleUpdates(ExtendedLocation loc) {
        // Fixes already worse than the maximum accuracy skip this step and do not update
        // lastFixTime.
        if (loc.getAccuracy() <= settings.getMaxAccuracy()) {
            long fixTime = loc.getTime();
            if (lastFixTime > 0L && fixTime - lastFixTime > (long) settings.getGpsTimeout()) {
                // The hold is 20% of the gap, capped at 10 s. A 30000 ms gap gives 6000 ms, and a
                // 60000 ms gap gives 12000, which is capped to 10000.
                int holdMs = Math.min(10000, (int) (0.2f * (float) (fixTime - lastFixTime)));
                // Taking the max keeps a longer hold that is already running.
                holdUntil = Math.max((long) holdMs + fixTime, holdUntil);
            }
            lastFixTime = fixTime;
            if (fixTime < holdUntil) {
                // Flags the fix by making its accuracy one unit worse than the maximum, rather
                // than dropping it.
                loc.setAccuracy(settings.getMaxAccuracy() + 1);
            }
        }
    }

    public void setStatus(SatelliteStatus status) {
        this.status = status;
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Read on each fix, before the helper steps, because they all use settings.
        settings = ParameterManager.getInstance();
        ExtendedLocation extended = new ExtendedLocation(loc);
        extended.setGps(true);
        applyAccuracyScale(extended);
        applyBearingFilter(extended);
        applyStatus(extended);
        // A dropped fix is not forwarded and leaves lastFixTime and holdUntil unchanged.
        if (!shouldDrop(extended)) {
            boostAccuracy(extended);
            dropSpeed(extended);
            throttleUpdates(extended);
            super.onLocationChanged(extended);
        }
    }
}
