/*
 * Wraps a raw map point with its name, title and snippet text. The point is turned into geographic
 * coordinates on first request and the result is cached for later calls.
 */
package app.model;

import app.geo.GeoPoint;
import html.TextUtil;

public class MapFeature {
    private final RawPoint point;
    private GeoPoint primary;
    private final String name;
    private final String action;
    private final String title;
    private final String snippet;
    private String panoramaId;
    private final boolean visible;

    public MapFeature(RawPoint point, String name, String action, String title, boolean primary, String snippet) {
        this.point = point;
        this.name = name;
        this.action = action;
        this.title = title;
        this.visible = primary;
        this.snippet = snippet;
    }

    /**
     * The first call divides both raw components by 10 and keeps the GeoPoint in primary, so later
     * calls return the same instance without recomputing.
     */
    public GeoPoint getCoordinates() {
        if (this.primary == null) {
            this.primary = new GeoPoint(this.point.getX() / 10, this.point.getY() / 10);
        }
        return this.primary;
    }

    /**
     * Falls back to name when title is null or empty, as TextUtil.isEmpty judges it.
     */
    public String getLabel() {
        return TextUtil.isEmpty(this.title) ? this.name : this.title;
    }

    public String getPanoramaId() {
        return this.snippet;
    }

    public boolean isVisible() {
        return this.visible;
    }
}
