package app.ui4;

/**
 * Interface class to allow PathLabelPlacer to get necessary information about a
 * polyline.
 */
public interface PolylineSource extends LayoutSource {
    /**
     * What type of pattern should be used to draw this line?
     */
    public int getStyle();

    /**
     * Returns the first (and possibly only) part of the polyline.
     */
    public app.geo.GeoPoint[] getPoints();

    /**
     * Returns additional parts of the polyline, or null if there aren't any.
     */
    public app.geo.GeoPoint[][] getExtraParts();
}
