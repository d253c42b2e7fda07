/*
 * Base render item whose measure always returns 2 and which always reports itself fixed and
 * visible.
 */
package app.ui4;

public abstract class AbstractRenderItem implements Dimensioned {

    @Override
    public int measure(app.geo.ZoomLevel zoomLevel) {
        return 2;
    }

    @Override
    public boolean isFixed() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }
}
