/*
 * A Location that also carries GPS flags, a road match, a route confidence and a satellite count.
 * The copy constructor brings these fields across when the source is itself an ExtendedLocation,
 * so each pipeline stage can wrap the previous fix without losing them. A value of -1 marks the
 * confidence and the satellite count as unset, and hasOnRouteConfidence and hasFix test for it.
 */
package app.location;

import android.location.Location;

import app.geo.GeoPoint;
import app.geo.proj.Vector2;

import app.geo.proj.RoadSegment;

import navigation2.TripLocation;

/**
 * An extended location object that records additional DriveAbout state.
 */
public class ExtendedLocation extends Location {
    private boolean isGps;
    private boolean isGpsAccurate;
    private boolean onRoad;
    private RoadSegment roadSegment;
    private Vector2 routePosition;
    private TripLocation roadRef;
    /**
     * A negative value means no confidence has been set; hasOnRouteConfidence checks for >= 0.
     */
    private double onRouteConfidence = -1.0;
    /**
     * -1 means no count. hasFix is true for any count >= 0, including 0.
     */
    private int satelliteCount = -1;

    public ExtendedLocation(Location loc) {
        super(loc);
        // A plain Location leaves the extra fields at false, null and -1.
        if (loc instanceof ExtendedLocation) {
            ExtendedLocation extendedLocation = (ExtendedLocation) loc;
            isGps = extendedLocation.getGps();
            isGpsAccurate = extendedLocation.getGpsAccurate();
            onRoad = extendedLocation.isOnRoad();
            roadSegment = extendedLocation.getRoadSegment();
            // The segment, position and ref are shared by reference with the source, so both fixes
            // point to the same objects.
            routePosition = extendedLocation.routePosition;
            roadRef = extendedLocation.getRoadRef();
            onRouteConfidence = extendedLocation.getOnRouteConfidence();
            satelliteCount = extendedLocation.satelliteCount;
        }
    }

    public ExtendedLocation(String provider) {
        super(provider);
    }

    public float distanceToPosition(Vector2 pos) {
        float[] result = new float[1];
        Location.distanceBetween(getLatitude(), getLongitude(), pos.getLatitude(), pos.getLongitude(), result);
        return result[0];
    }

    public float distanceToPoint(GeoPoint p) {
        float[] distanceM = new float[1];
        // GeoPoint stores integer coordinates scaled by 1e6, the inverse of toPoint, so they are
        // scaled back to degrees here.
        Location.distanceBetween(getLatitude(), getLongitude(), (double) p.getLatitude() * 1.0E-6,
                (double) p.getLongitude() * 1.0E-6, distanceM);
        return distanceM[0];
    }

    public void setOnRouteConfidence(double conf) {
        onRouteConfidence = conf;
    }

    public void setSatelliteCount(int count) {
        satelliteCount = count;
    }

    public void setRoadRef(TripLocation ref) {
        roadRef = ref;
    }

    public void setRoadSegment(RoadSegment segment, Vector2 position) {
        roadSegment = segment;
        // The position is kept only together with a segment; a null segment clears it.
        routePosition = segment == null ? null : position;
    }

    public void setGps(boolean hasFix) {
        isGps = hasFix;
    }

    public boolean getGps() {
        return isGps;
    }

    public void setGpsAccurate(boolean accurate) {
        isGpsAccurate = accurate;
    }

    public boolean getGpsAccurate() {
        // Accurate implies GPS: after setGpsAccurate(true) with setGps(false), this still returns
        // false.
        return isGps && isGpsAccurate;
    }

    public void setOnRoad(boolean onroad) {
        onRoad = onroad;
    }

    public boolean hasFix() {
        return satelliteCount >= 0;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    public boolean isOnRoad() {
        return onRoad;
    }

    public RoadSegment getRoadSegment() {
        return roadSegment;
    }

    public Vector2 getRoutePosition() {
        return routePosition;
    }

    public TripLocation getRoadRef() {
        return roadRef;
    }

    public boolean hasOnRouteConfidence() {
        return onRouteConfidence >= 0.0;
    }

    public double getOnRouteConfidence() {
        return onRouteConfidence;
    }

    public GeoPoint toPoint() {
        // Rounds to the nearest unit: latitude 37.4219999 gives 37421999.9, which becomes
        // 37422000.
        return new GeoPoint((int) Math.round(getLatitude() * 1000000.0),
                (int) Math.round(getLongitude() * 1000000.0));
    }

    @Override
    public String toString() {
        // The road segment, route position and road ref are not printed.
        return "DriveAboutLocation[mIsGps:" + isGps + ", mIsGpsAccurate:" + isGpsAccurate
                + ", mOnRoad:" + onRoad + ", mOnRteCon:" + onRouteConfidence
                + ", mNumSatInFix:" + satelliteCount + ", [" + super.toString() + "]";
    }
}
