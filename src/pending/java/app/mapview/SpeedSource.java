/*
 * Presents a TrackSource as SourceInfo. Points, count and readiness are read live from the source,
 * while index and colour are local fields that can be set. Marker size depends only on the zoom
 * level and is cached in static fields shared by all instances. It always reports an open shape,
 * an offset of -1 and null groups.
 */
package app.mapview;

import app.core.AppContext;
import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import app.strings.TrackSource;

public class SpeedSource implements SourceInfo {

    /**
     * Filled on first use from AppContext dimensions 5 and 4. Zero means not loaded yet, so a
     * dimension that really is 0 is fetched again on every call.
     */
    private static int cachedLargeSize;
    private static int cachedSmallSize;

    private int index;
    private int color;
    private final TrackSource source;

    /**
     * Levels above 11 get the large size and levels of 11 or below get the small one; for example,
     * level 12 reads dimension 5.
     */
    public static int sizeFor(ZoomLevel segment) {
        if (segment.getLevel() > 11) {
            return largeSize();
        }
        return smallSize();
    }

    private static int largeSize() {
        if (cachedLargeSize == 0) {
            cachedLargeSize = AppContext.getInstance().getDimension(5);
        }
        return cachedLargeSize;
    }

    private static int smallSize() {
        if (cachedSmallSize == 0) {
            cachedSmallSize = AppContext.getInstance().getDimension(4);
        }
        return cachedSmallSize;
    }

    @Override
    public int getSize(ZoomLevel segment) {
        return sizeFor(segment);
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public boolean isReady() {
        return source.isReady();
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    public void setColor(int value) {
        this.color = value;
    }

    @Override
    public boolean hasPoints() {
        // Short-circuit evaluation means getPoints is called only after the source reports ready.
        return isReady() && getPoints().length > 0;
    }

    @Override
    public int getCount() {
        return source.getCount();
    }

    @Override
    public GeoPoint[] getPoints() {
        return source.getPoints();
    }

    @Override
    public int getColor() {
        return this.color;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public int getOffset() {
        return -1;
    }

    @Override
    public GeoPoint[][] getGroups() {
        return null;
    }

    public SpeedSource(TrackSource trackSource) {
        this.index = 0;
        this.color = -1069504257;
        this.source = trackSource;
    }
}
