/*
 * Adapts a RouteDirections into a PolylineSource. Points, padding and the update state come from
 * the view, while style and spacing are fields set by callers. measure returns one of two sizes
 * read lazily from AppContext integer settings, chosen by zoom level.
 */
package app.ui4;

import app.core.AppContext;
import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import app.model.RouteDirections;

public class TileSizeProvider implements PolylineSource {
    private static int smallSize;
    private static int largeSize;
    private final RouteDirections view;

    public TileSizeProvider(RouteDirections view) {
        this.view = view;
    }

    public static int sizeFor(ZoomLevel zoom) {
        // Levels above 11 use the large size from setting 5; level 11 and below use the small size
        // from setting 4.
        return zoom.getLevel() > 11 ? loadLargeSize()
                        : loadSmallSize();
    }

    private static int loadLargeSize() {
        // Zero means not yet loaded, so a setting that itself returns 0 is read again on every
        // call.
        if (largeSize == 0) {
            largeSize = AppContext.getInstance()
                            .getIntSetting(5);
        }
        return largeSize;
    }

    private static int loadSmallSize() {
        if (smallSize == 0) {
            smallSize = AppContext.getInstance()
                            .getIntSetting(4);
        }
        return smallSize;
    }

    private int level = 0;
    /**
     * Returned by getSpacing until setMask replaces it.
     */
    private int mask = -1069504257;

    @Override
    public int getStyle() {
        return level;
    }

    /**
     * getPoints() is reached only once the view reports an update. A null array at that point would
     * throw.
     */
    @Override
    public boolean isFixed() {
        // true if view ready and non-empty
        return (isVisible2() && (getPoints().length > 0));
    }

    @Override
    public int getPadding() {
        return view.getBaseId();
    }

    @Override
    public boolean isVisible() {
        // isVisible always returns false; the view's update state is exposed separately through
        // isVisible2.
        return false;
    }

    public boolean isVisible2() {
        return view.isUpdated();
    }

    @Override
    public int getMinimum() {
        return -1;
    }

    @Override
    public GeoPoint[] getPoints() {
        return view.getPoints();
    }

    @Override
    public GeoPoint[][] getExtraParts() {
        return null;
    }

    @Override
    public int measure(ZoomLevel selection) {
        return sizeFor(selection);
    }

    @Override
    public int getSpacing() {
        return mask;
    }

    public void setLevel(int i) {
        level = i;
    }

    public void setMask(int s) {
        mask = s;
    }

}
