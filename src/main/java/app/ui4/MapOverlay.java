/*
 * Abstract base for map overlays that, on touch UIs, owns two touchscreen buttons and routes taps
 * and touches to subclass scroll and zoom methods. createOverlays builds the buttons only when
 * AppContext reports a touch UI; otherwise both stay null and every button operation is skipped.
 * drawOverlays first recomputes which buttons are enabled from the current zoom selection, then
 * paints them. The constructor registers the overlay with PersistentStore, and unregister must be
 * called to remove it.
 */
package app.ui4;

import app.core.AppContext;
import app.core.PersistentStore;
import app.core.Invalidatable;
import app.geo.ZoomLevel;
import app.input.ItemException;
import app.input.MotionSample;
import app.map.CoordinateMapper;
import app.map.MapView;
import app.model.MainController;
import app.dialogs.ActionArgs;
import app.dialogs.ActionHandler;
import dialog.ViewHandle;
import dialog.ViewFactory;
import geometry.Point;

abstract public class MapOverlay implements Invalidatable, CoordinateMapper, ActionHandler {
    protected final MapView mapView;
    protected final MainController mapState;
    /**
     * Passed to paint for both buttons on every draw, so painting allocates no Point.
     */
    private final Point scratchPoint = new Point(0, 0);
    /**
     * deactivate clears pending and active and calls reset only while pending is true; subclasses
     * set both.
     */
    protected boolean pending;
    protected boolean active;
    private ViewHandle primaryTarget;
    private ViewHandle secondaryTarget;

    public MapOverlay(MapView mapView, MainController mapState) {
        this.mapView = mapView;
        this.mapState = mapState;
        this.pending = false;
        this.active = false;
        // Registration happens in this constructor, before any subclass constructor body has run.
        PersistentStore.register(this);
    }

    public abstract boolean isReady();

    private int getOverlayX() {
        // The primary button sits one icon unit right of the secondary, which is at x 0; an icon
        // unit of 48 puts them at 48 and 0.
        return getBaseX() + UiHelper.getInstance().getIconUnit();
    }

    private int getBaseX() {
        return 0;
    }

    private int getAvailableHeight() {
        UiHelper ui = UiHelper.getInstance();
        int height = ui.getHeight();
        int titleBar = ui.getTitleBarHeight();
        // Screen height minus vertical offset and title bar, e.g. 480 - (40 + 20) = 420, used as
        // the buttons' y.
        return height - (ui.getVerticalOffset() + titleBar);
    }

    public void createOverlays() {
        if (AppContext.getInstance().isTouchUi()) {
            // Both buttons use this overlay as handler, so their taps come back through onAction,
            // which tells them apart by identity.
            primaryTarget = ViewFactory.getInstance().createTouchscreenButton(getOverlayX(), getAvailableHeight(), 1, this);
            secondaryTarget = ViewFactory.getInstance().createTouchscreenButton(getBaseX(), getAvailableHeight(), 2, this);
        }
    }

    protected void setOverlayEnabled(boolean b) {
        if (primaryTarget != null) primaryTarget.setEnabled(b);
    }

    public boolean moveByKey(int key) {
        // prepareSelection runs before the key is mapped to a zoom level, and the move targets the
        // inset center, half of each inset.
        prepareSelection();
        final ZoomLevel selection = ZoomLevel.of(key);
        return moveTo(selection, mapView.getInsetLeft() / 2, mapView.getInsetTop() / 2);
    }

    protected abstract boolean moveTo(ZoomLevel selection, int x, int y);

    public boolean handleTouch(MotionSample sample) {

        // A secondary-flagged sample bypasses both buttons and scrolls to the touch point with
        // false; otherwise the primary button gets the first chance to consume it.
        if (sample.isSecondaryFlagged()) {
            return scrollTo(false, sample.getX(), sample.getY());
        } else if (primaryTarget != null && primaryTarget.handleMotion(sample)) {
            return true;
        } else if (secondaryTarget != null && secondaryTarget.handleMotion(sample)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onAction(ActionArgs target) {
        // Any exception from scrolling is swallowed and the tap still counts as handled, so the
        // method returns true either way.
        if (primaryTarget != null && target == primaryTarget) {
            try {
                scrollToCenter(false);
            } catch (Exception e) {
                /* ignore error */
            }
            return true;
        } else if (secondaryTarget != null && target == secondaryTarget) {
            try {
                scrollToCenter(true);
            } catch (Exception e) {
                /* ignore error */
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onSecondaryAction(ActionArgs target) {
        return false;
    }

    public abstract boolean scrollTo(boolean b, int x, int y);

    @Override
    public int scaleFor(int zoom) {
        return mapView.getZoom().scaleFor(zoom);
    }

    protected abstract ZoomLevel getSelection();

    @Override
    public void applyOffset(Point target) {
    }

    abstract protected void prepareSelection();

    public void clearTargets() {
        if (AppContext.getInstance().isTouchUi()) {
            if (primaryTarget != null) {
                // Only runs on touch UIs, matching the only case in which the buttons exist.
                primaryTarget.update(0);
            }
            if (secondaryTarget != null) {
                secondaryTarget.update(0);
            }
        }
    }

    abstract public void draw(CanvasBounds screen);

    public void drawOverlays(final CanvasBounds screen) {
        if (AppContext.getInstance().isTouchUi()) {
            // Enabled states are recomputed right before painting so the buttons match the current
            // zoom.
            updateState();
            if (primaryTarget != null) {
                primaryTarget.paint(scratchPoint, screen);
            }
            if (secondaryTarget != null) {
                secondaryTarget.paint(scratchPoint, screen);
            }
        }
    }

    public void onVisibilityChanged(boolean visible) {
        // nothing to do
    }

    protected void updateState() {
        if (AppContext.getInstance().isTouchUi()) {
            ZoomLevel selection = getSelection();
            // The primary button is enabled only when a next level exists and the current level is
            // below the map's maximum zoom at its center.
            if (selection.getNext() != null && selection.getLevel() < mapView.getMaxZoomFor(mapView.getCenter())) {
                setOverlayEnabled(true);
            } else {
                setOverlayEnabled(false);
            }
            // The secondary button is disabled only at the first level, where no previous level
            // exists.
            if (selection.getPrevious() == null) {
                setSecondaryEnabled(false);
            } else {
                setSecondaryEnabled(true);
            }
        }
    }

    protected void setSecondaryEnabled(boolean b) {
        if (secondaryTarget != null) secondaryTarget.setEnabled(b);
    }

    abstract protected void reset();

    public void deactivate() {
        if (pending) {
            pending = false;
            active = false;
            reset();
        }
    }

    public void onResume() {
        // ignore
    }

    public final boolean scrollToCenter(boolean withZoom) {
        // Half of each inset is taken as the view center; insets of 200 and 100 give the point
        // (100, 50).
        return scrollTo(withZoom, mapView.getInsetLeft() / 2, mapView.getInsetTop() / 2);
    }

    public boolean isBlocking() {
        return false;
    }

    public void unregister() {
        PersistentStore.unregister(this);
    }

    public boolean isActive() {
        return active;
    }
}
