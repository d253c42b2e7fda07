package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.util.FloatMath;

import app.dataservice.ParameterManager;
import app.dataservice.TimingConfig;

/**
 * Suppresses noisy bearings at low speed. The velocity of accurate GPS fixes is low-pass
 * filtered, and the bearing is removed while the filtered speed stays below the threshold.
 */
public class BearingNoiseFilter extends LocationFilter {
    /**
     * -1 means no speed seen yet.
     */
    private float lastSpeed = -1.0f;
    private long lastTime;
    private float filteredX;
    private boolean bearingValid;
    private float filteredY;

    public BearingNoiseFilter(LocationListener client) {
        super("driveabout_bearing_noise_reduction", client);
    }

    private void resetFilter() {
        filteredX = 0.0f;
        filteredY = 0.0f;
    }

    private boolean updateFilter(Location loc) {
        TimingConfig settings = ParameterManager.getInstance();
        // The first fix sees lastTime 0, so the gap exceeds the timeout and the filter starts
        // fresh.
        long deltaTime = loc.getTime() - lastTime;
        lastTime = loc.getTime();
        // Limit the amount of time we can average across.
        if (deltaTime > (long) settings.getGpsTimeout()) {
            resetFilter();
            lastSpeed = -1.0f;
            return true;
        } else {
            float velocity = -1.0f;
            if (loc.hasSpeed()) {
                lastSpeed = loc.getSpeed();
                velocity = lastSpeed;
            } else {
                if (lastSpeed >= 0.0f) {
                    velocity = lastSpeed;
                } else {
                    // No speeds for some reason; just let the bearing through.
                    resetFilter();
                    return true;
                }
            }

            // The setting is scaled by 0.01, so 150 gives a 1.5 m/s threshold.
            float minSpeed = settings.getBearingFilterMaxSpeed() * 0.01f;
            if (velocity > minSpeed) {
                resetFilter();
                return true;
            }

            // No bearing is a special case; just pass it through.
            if (!loc.hasBearing()) {
                resetFilter();
                return false;
            }

            float y = 0.0f;
            float x = 0.0f;
            // Split the velocity into east and north components.
            if (velocity > 0.0f) {
                // 0.017453292 converts degrees to radians. Bearing is clockwise from north, so sin
                // gives the east component and cos the north component.
                x = FloatMath.sin(0.017453292f * loc.getBearing()) * velocity;
                y = FloatMath.cos(0.017453292f * loc.getBearing()) * velocity;
            }

            float timeConstant = settings.getBearingFilterTimeConstant();
            // The previous sum decays by exp(-dt/τ) before the new vector is added. dt is in
            // milliseconds, so τ must be too. With dt equal to τ, the factor is about 0.37.
            filteredX = x + filteredX * (float) Math.exp((double) ((float) (-deltaTime)
                    / timeConstant));
            filteredY = y
                    + filteredY * (float) Math.exp((double) ((float) (-deltaTime) / timeConstant));

            // This is a decaying sum, not an average, so steady motion accumulates. 1 m/s on a
            // fixed bearing with factor 0.5 converges to 2 m/s.
            return filteredX * filteredX + filteredY * filteredY >= minSpeed * minSpeed;
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        ExtendedLocation realLocation = new ExtendedLocation(loc);
        // Renamed so the dispatcher routes it to the HMM stage.
        realLocation.setProvider("driveabout_bearing_noise_reduction");
        // Only accurate GPS fixes feed the filter. Other fixes pass unchanged apart from the
        // provider.
        if (loc instanceof ExtendedLocation && ((ExtendedLocation) loc).getGps()
                && ((ExtendedLocation) loc).getGpsAccurate()) {
            boolean pass = updateFilter(loc);
            // Bearings are removed only after one has already passed. Until then, low-speed
            // bearings go through.
            if (!pass && bearingValid) {
                realLocation.removeBearing();
            }

            if (realLocation.hasBearing()) {
                bearingValid = true;
            }
            listener.onLocationChanged(realLocation);
        } else {
            listener.onLocationChanged(realLocation);
        }
    }
}
