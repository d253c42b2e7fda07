package app.ui4;

/**
 * Defaults are width 2 at every zoom, always ready and always filled.
 */
public abstract class AbstractRenderItem implements Navigator {

    @Override
    public int getLineWidth(app.geo.ZoomLevel zoomLevel) {
        return 2;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isFilled() {
        return true;
    }
}
