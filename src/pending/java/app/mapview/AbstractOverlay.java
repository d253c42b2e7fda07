/*
 * Base for map overlays that take key, touch and item-tap input and pass it to subclass hooks. The
 * constructor registers the overlay with LifecycleRegistry and detach unregisters it. On touch
 * UIs, attach creates two item layers with this overlay as their tap listener. A tap on either
 * layer goes through selectAt to the subclass's handleDirection at the map centre. drawWith sets
 * each layer's enabled state from currentSegment and the zoom limit before drawing it. Until
 * attach runs on a touch UI both layers stay null, and every method that uses them checks for null
 * first.
 */
package app.mapview;

import app.core.AppContext;
import app.input.MotionSample;
import app.core.InputHandler;
import app.core.LifecycleRegistry;
import app.geo.ZoomLevel;
import geometry.Point;
import app.input.ItemException;
import app.map.MapListener;
import app.map.MapView;
import app.overlay.ItemFactory;
import app.overlay.ItemLayer;
import app.overlay.ItemTapListener;
import app.overlay.OverlayItem;
import app.strings.ConfigProvider;

public abstract class AbstractOverlay implements InputHandler, ItemTapListener, MapListener {

    /**
     * One Point is reused for both layer draws on every frame rather than being allocated each
     * time.
     */
    private final Point scratchPoint = new Point(0, 0);

    protected final MapView mapView;
    protected final ConfigProvider controller;

    private ItemLayer primaryItem;
    private ItemLayer secondaryItem;

    protected boolean pending;
    protected boolean drawn;

    /**
     * Top edge for the primary layer: baseOffset, which is always 0, plus the display's top
     * offset.
     */
    private int computeTopY() {
        return baseOffset() + Display.getInstance().getTopOffset();
    }

    private int baseOffset() {
        return 0;
    }

    /**
     * Bottom edge is the display height minus the bottom inset and the bar height; for example,
     * 800 - (40 + 60) = 700.
     */
    private int computeBottomY() {
        Display display = Display.getInstance();
        int height = display.getHeight();
        int bottom = display.getBottomInset();
        int bar = display.getBarHeight();
        int used = bottom + bar;
        return height - used;
    }

    /**
     * The third arguments 1 and 2 tell the layers apart. The primary layer starts below the top
     * offset and the secondary starts at 0. Both layers end at the same bottom edge.
     */
    public void attach() {
        if (AppContext.getInstance().isTouchUi()) {
            primaryItem = ItemFactory.getInstance().create(computeTopY(), computeBottomY(), 1, this);
            secondaryItem = ItemFactory.getInstance().create(baseOffset(), computeBottomY(), 2, this);
        }
    }

    @Override
    public void onPointUpdated(Point point) {
    }

    public abstract void drawOverlay(MapViewport viewport);

    protected void setPrimaryActive(boolean active) {
        if (primaryItem != null) {
            primaryItem.setActive(active);
        }
    }

    /**
     * prepare runs before the key is turned into a ZoomLevel, and the subclass then handles it at
     * the map centre; for example, a 480x800 map gives (240, 400).
     */
    public boolean onKeyDown(int key) {
        prepare();
        ZoomLevel segment = ZoomLevel.of(key);
        int cx = mapView.getWidth() / 2;
        int cy = mapView.getHeight() / 2;
        return handleKey(segment, cx, cy);
    }

    protected abstract boolean handleKey(ZoomLevel segment, int cx, int cy);

    /**
     * Direction events go straight to handleDirection with the primary flag and the event
     * position. Other events go to the primary layer first, and the secondary layer sees them only
     * if the primary layer declines.
     */
    public boolean onTouch(MotionSample event) {
        if (event.isDirection()) {
            return handleDirection(false, event.getX(), event.getY());
        }
        if (primaryItem != null && primaryItem.onTouch(event)) {
            return true;
        }
        if (secondaryItem != null && secondaryItem.onTouch(event)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onItemTap(OverlayItem item) {
        boolean handled = false;
        if (primaryItem != null && item == primaryItem) {
            try {
                selectAt(false);
            } catch (ItemException ignored) {
            }
            handled = true;
        } else if (secondaryItem != null && item == secondaryItem) {
            try {
                selectAt(true);
            } catch (ItemException ignored) {
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void onStateChanged(boolean enabled) {
    }

    @Override
    public boolean onItemLongTap(OverlayItem item) {
        return false;
    }

    public abstract boolean handleDirection(boolean b, int x, int y);

    @Override
    public int toPixels(int value) {
        return mapView.getProjection().toPixels(value);
    }

    protected abstract void prepare();

    /**
     * The primary layer is turned off when the segment has no next level or when its level has
     * reached the map's limit for the current zoom. For example, level 5 with a limit of 5 turns
     * it off. The secondary layer is turned off only when there is no previous level.
     */
    protected void updateDirection() {
        if (AppContext.getInstance().isTouchUi()) {
            ZoomLevel segment = currentSegment();
            if (segment.getNext() == null || segment.getLevel() >= mapView.getLimit(mapView.getZoom())) {
                setPrimaryActive(false);
            } else {
                setPrimaryActive(true);
            }
            if (segment.getPrevious() == null) {
                setSecondaryActive(false);
            } else {
                setSecondaryActive(true);
            }
        }
    }

    protected void setSecondaryActive(boolean active) {
        if (secondaryItem != null) {
            secondaryItem.setActive(active);
        }
    }

    protected abstract ZoomLevel currentSegment();

    protected abstract void onActivate();

    /**
     * Enabled states are recomputed on every call, so the layers follow zoom changes before they
     * are painted.
     */
    public void drawWith(MapViewport viewport) {
        if (AppContext.getInstance().isTouchUi()) {
            updateDirection();
            if (primaryItem != null) {
                primaryItem.draw(scratchPoint, viewport);
            }
            if (secondaryItem != null) {
                secondaryItem.draw(scratchPoint, viewport);
            }
        }
    }

    /**
     * This method is final, so taps always act at the map centre; the flag chooses the secondary
     * direction.
     */
    public final boolean selectAt(boolean secondary) {
        int cx = mapView.getWidth() / 2;
        int cy = mapView.getHeight() / 2;
        return handleDirection(secondary, cx, cy);
    }

    public void onResume() {
    }

    public boolean isActive() {
        return false;
    }

    /**
     * Acts only while pending is set. It clears pending and drawn before calling onActivate, so a
     * second call does nothing until pending is set again.
     */
    public void deactivate() {
        if (pending) {
            pending = false;
            drawn = false;
            onActivate();
        }
    }

    /**
     * Reverses the constructor's registration and leaves both item layers as they are.
     */
    public void detach() {
        LifecycleRegistry.unregister(this);
    }

    public boolean isDrawn() {
        return drawn;
    }

    public abstract boolean hasData();

    /**
     * On touch UIs, both layers are reset to selection 0.
     */
    public void clearSelection() {
        if (AppContext.getInstance().isTouchUi()) {
            if (primaryItem != null) {
                primaryItem.select(0);
            }
            if (secondaryItem != null) {
                secondaryItem.select(0);
            }
        }
    }

    /**
     * Registration happens inside this constructor, before any subclass constructor body has run.
     */
    public AbstractOverlay(MapView mapView, ConfigProvider controller) {
        this.mapView = mapView;
        this.controller = controller;
        pending = false;
        drawn = false;
        LifecycleRegistry.register(this);
    }
}
