/*
 * Computes a compass heading from the magnetometer and the accelerometer. onSensorChanged keeps
 * the latest reading of each, and when their timestamps are close, updateAzimuth derives a
 * smoothed azimuth, remapping axes for landscape orientation and steep tilt. getHeading adds a
 * magnetic declination refreshed from the settings' best location and rounds the result into
 * 0..359. start and stop register and unregister with the SensorManager obtained from the context
 * given to setContext, so setContext must come first.
 */
package app.orientation;

import app.core.Clock;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.FloatMath;

import app.geo.GeoPoint;
import app.settings.LocationManager2;

public class OrientationProvider extends SensorSource implements SensorEventListener {

    /**
     * Axes are remapped for tilt when rotation matrix element 7 exceeds this value, about 0.707.
     */
    private static final float HALF_SQRT_TWO = FloatMath.sqrt(2.0f) / 2.0f;

    /**
     * Applies a single correction, so only inputs in -540..540 end up in -180..180. For example,
     * 190 gives -170.
     */
    public static float normalize180(float angle) {
        if (angle >= 180.0f) {
            return angle - 360.0f;
        }
        if (angle < -180.0f) {
            return 360.0f + angle;
        }
        return angle;
    }

    /**
     * Applies a single correction, so only inputs in -360..720 end up in 0..360. For example, -10
     * gives 350.
     */
    public static float normalize360(float angle) {
        if (angle >= 360.0f) {
            return angle - 360.0f;
        }
        if (angle < 0.0f) {
            return 360.0f + angle;
        }
        return angle;
    }

    private final LocationManager2 settings;

    private Context context;
    private SensorManager sensorManager;
    private Sensor magneticSensor;
    private Sensor accelSensor;

    private long magneticTimestamp;
    private long accelTimestamp;
    private long lastDeclinationUpdate;

    private float declination;
    /**
     * -1 means no reading yet. Smoothed values stay in 0..360, so -1 cannot reappear once set.
     */
    private float azimuth = -1.0f;

    private final float[] geomagneticValues = new float[3];
    private final float[] gravityValues = new float[3];
    private final float[] rotationMatrix = new float[9];
    private final float[] adjustedRotation = new float[9];
    private final float[] orientationAngles = new float[3];

    private final Clock clock;

    /**
     * -1 means the orientation is read from the context's configuration.
     */
    private int overrideOrientation = -1;

    public OrientationProvider(LocationManager2 settings, Clock clock) {
        this.settings = settings;
        this.clock = clock;
    }

    private SensorManager getSensorManager() {
        if (this.sensorManager == null) {
            // The manager is cached, and setContext clears the cache when the context changes.
            this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        }
        return this.sensorManager;
    }

    private int getDisplayRotation() {
        return this.overrideOrientation != -1 ? this.overrideOrientation :
                context.getResources().getConfiguration().orientation;
    }

    // Recomputes the magnetic declination at most every ten minutes.
    private synchronized void updateDeclination() {
        // Declination stays at 0 until the settings report hasBestCost.
        if (settings != null && settings.hasBestCost()) {
            long now = clock.now();
            // lastDeclinationUpdate starts at 0, so the first eligible call computes a
            // declination. The stored coordinates are divided by one million before being passed
            // to GeomagneticField, with altitude 0.
            if (now - this.lastDeclinationUpdate > 60 * 10 * 1000) {
                this.lastDeclinationUpdate = now;
                GeoPoint coordinates = this.settings.getBestLocation();
                this.declination =
                        new GeomagneticField((float) coordinates.getLatitude() / 1000000.0f,
                                (float) coordinates.getLongitude() / 1000000.0f, 0.0f, now)
                                .getDeclination();
            }
        }
    }

    @Override
    public synchronized int getHeading() {
        updateDeclination();
        // Rounding can reach 360, as 359.6 does, and that case is returned as 0.
        int heading = Math.round(normalize360(azimuth + this.declination));
        if (heading == 360) {
            return 0;
        }
        return heading;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor == magneticSensor) {
            System.arraycopy(sensorEvent.values, 0, geomagneticValues, 0, 3);
            this.magneticTimestamp = sensorEvent.timestamp;
        } else if (sensorEvent.sensor == accelSensor) {
            System.arraycopy(sensorEvent.values, 0, gravityValues, 0, 3);
            this.accelTimestamp = sensorEvent.timestamp;
        }
        // Only combine readings taken within five seconds of each other.
        if (Math.abs(this.magneticTimestamp - this.accelTimestamp) <= 5000000000L) {
            updateAzimuth();
        }
    }

    public void setContext(Context context) {
        if (this.context != context) {
            this.context = context;
            this.sensorManager = null;
        }
    }

    @Override
    protected synchronized void start() {
        // Zeroing both timestamps means the first event after a restart is far apart from the
        // other sensor's stamp, so the azimuth waits until both sensors have reported.
        this.magneticTimestamp = 0L;
        this.accelTimestamp = 0L;
        SensorManager manager = getSensorManager();
        this.magneticSensor = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        manager.registerListener(this, this.magneticSensor, SensorManager.SENSOR_DELAY_UI);
        this.accelSensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        manager.registerListener(this, this.accelSensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected synchronized void stop() {
        getSensorManager().unregisterListener(this);
        this.magneticSensor = null;
        this.accelSensor = null;
    }

    public synchronized void updateAzimuth() {
        // When no rotation matrix can be built, the azimuth keeps its previous value.
        if (SensorManager.getRotationMatrix(rotationMatrix, null, gravityValues, geomagneticValues)) {
            float[] remappedMatrix = rotationMatrix;
            int rotation = getDisplayRotation();
            // In landscape, the device axes are swapped before the azimuth is read.
            if (rotation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!SensorManager
                        .remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X,
                                adjustedRotation)) {
                }
                remappedMatrix = adjustedRotation;
            }
            // Steep tilt: remap the axes before reading the azimuth.
            if (remappedMatrix[7] > HALF_SQRT_TWO) {
                if (!SensorManager.remapCoordinateSystem(rotationMatrix,
                        rotation == Configuration.ORIENTATION_LANDSCAPE ?
                                SensorManager.AXIS_Z : SensorManager.AXIS_X,
                        rotation == Configuration.ORIENTATION_LANDSCAPE ?
                                SensorManager.AXIS_MINUS_X : SensorManager.AXIS_Z,
                        adjustedRotation)) {
                }
                remappedMatrix = adjustedRotation;
            }
            SensorManager.getOrientation(remappedMatrix, orientationAngles);
            // getOrientation returns radians; this converts the azimuth to degrees.
            float rawAzimuth = orientationAngles[0] * 57.295776f;
            // The first reading is taken directly. Later readings move 20% of the shortest signed
            // way round: from 350 with a new reading of 10, the difference is 20 and the result is
            // 354.
            if (azimuth == -1.0f) {
                azimuth = normalize360(rawAzimuth);
            } else {
                // Exponential smoothing towards the new reading.
                azimuth += normalize180(rawAzimuth - azimuth) * 0.2f;
                azimuth = normalize360(azimuth);
            }
        }
    }
}
