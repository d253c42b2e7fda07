/*
 * Pairs a fixed map position with a text label as a LocationInfo that is always ready, has kind 0
 * and reports a count of 2.
 */
package app.browser2;

import app.geo.GeoPoint;
import app.model.LocationInfo;

public class LabeledPosition implements LocationInfo {
    private GeoPoint position;
    private String label;

    public LabeledPosition(GeoPoint position_, String label_) {
        this.position = position_;
        this.label = label_;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public GeoPoint getLocation() {
        return this.position;
    }

    @Override
    public byte getKind() {
        return 0;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
