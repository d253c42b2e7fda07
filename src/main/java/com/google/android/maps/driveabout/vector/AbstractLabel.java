package com.google.android.maps.driveabout.vector;

import app.geo.proj.BoundingRect;
import app.geo.proj.Record;
import app.geo.proj.Shape;
import app.geo.proj.Style;

/**
 * Label base class defining precision and prioritization behavior.
 *
 */
public abstract class AbstractLabel extends AbstractLayer {
    private boolean finished;
    protected Record pen;
    protected Style anchor;
    protected int priority;
    protected boolean opaque;

    protected AbstractLabel(Record pen, Style anchor, int priority, boolean opaque) {
        this.pen = pen;
        this.anchor = anchor;
        this.priority = priority;
        this.opaque = opaque;
    }

    public abstract String getName();

    /**
     * Fully opaque ARGB text color: white for scheme 2, light grey for scheme 3, black otherwise.
     */
    public static int solidColor(int colorScheme) {
        switch (colorScheme) {
        case 2:
            return 0xFFFFFFFF;

        case 3:
            return 0xFFC0C0C0;

        default:
            return 0xFF000000;
        }
    }

    public static int haloColor(int colorScheme) {
        switch (colorScheme) {
        case 2:
            return 0xA0000000; // translucent black

        case 3:
            return 0x80000000; // 50% transparent black

        default:
            return 0x80FFFFFF; // 50% transparent white
        }
    }

    @Override
    public int getPriority() {
        // Every label reports the same fixed priority. Ordering among labels comes from
        // getSortKey.
        return 200000;
    }

    public void markDone() {
        finished = true;
    }

    /**
     * Returns the bounds of the area this label occupies.
     */
    public BoundingRect getBoundingBox() {
        // Requires getRegion to return a non-null shape.
        return getRegion().bounds();
    }

    public abstract Shape getRegion();

    public int getSortKey() {
        return priority;
    }

    public boolean intersects(Shape shape) {
        // The cheap bounds overlap test runs first, and the exact region test runs only if it
        // passes.
        return ((Shape) shape.bounds()).intersects((Shape) getBoundingBox()) && shape.intersects(getRegion());
    }

    /**
     * By default there is no other placement to try.
     */
    public boolean advanceStage(MapCamera updateParams) {
        return false;
    }

    public final Record getPen() {
        return pen;
    }

    public boolean isOpaque() {
        return opaque;
    }
}
