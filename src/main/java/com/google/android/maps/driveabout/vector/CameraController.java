/*
 * Holds the current camera state and moves it through one active CameraAnimator at a time. Pan,
 * fling, zoom and centering calls install an animator. Each frame, getPriority advances that
 * animator, clamps the tilt, writes the result into the MapCamera and notifies point listeners
 * when the target or zoom changed. New target states go through animateTo, which clamps tilt and
 * skips an unchanged state unless setCallback was just called. The animator field is swapped under
 * the object's lock, so a finished animator clears the field only if it is still the installed
 * one.
 */
package com.google.android.maps.driveabout.vector;

import android.util.FloatMath;

import app.dataservice.ParameterManager;
import app.dataservice.TimingConfig;
import app.geo.proj.BoundingRect;
import app.geo.GeoPoint;
import app.geo.proj.Vector2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Allows the map to be manipulated by the user, coordinating {@link CameraAnimator}s to drive the
 * animations.
 */
public class CameraController implements DrawOrder {
    /**
     * 1/ln 2, used by zoomToBounds to turn a natural logarithm into a base-2 logarithm.
     */
    private static final float INV_LN2 = (float) (1 / Math.log(2));

    private Vector2 center = new Vector2(0, 0);
    private float zoom = 0;
    /**
     * Active animator: read without the lock in getPriority, but replaced and cleared only while
     * holding it.
     */
    private volatile CameraAnimator layer;
    /**
     * PointConsumer instances that are told of center and zoom changes; addListener keeps out
     * duplicates.
     */
    private final List listeners = new ArrayList(1);
    private final PanAnimator panState = new PanAnimator();
    private final FlingAnimator flingState = new FlingAnimator();
    /**
     * Base state for new requests and for each animator step; starts at the default parameters.
     */
    private volatile CameraState viewState = MapCamera.DEFAULT_PARAMS;
    private ReadyListener callback;
    /**
     * Set by setCallback so that the next animateTo installs a transition even when the requested
     * state equals the current one.
     */
    private boolean forceUpdate;

    /**
     * Returns the maximum tilt in degrees for the given zoom level.
     */
    private static float maxTilt(float oldZoom) {
        // The tilt limit is piecewise: 30 up to zoom 10, rising linearly to 45 at zoom 14, then to
        // 75 at zoom 16, and flat above that. For example, zoom 12 gives 30 + 2*15/4 = 37.5 and
        // zoom 15 gives 45 + 30/2 = 60.
        float newTilt;
        if (oldZoom >= 16) {
            newTilt = 75;
        } else if (oldZoom > 14) {
            newTilt = 45 + (oldZoom - 14) * 30 / 2;
        } else if (oldZoom > 10) {
            newTilt = 30 + (oldZoom - 10) * 15 / 4;
        } else {
            newTilt = 30;
        }
        return newTilt;
    }

    /**
     * Returns the same instance when the tilt is already within 0..maxTilt(zoom); otherwise
     * returns a copy with the tilt set to the nearer bound and every other field kept.
     */
    static CameraState clampTilt(CameraState oldState) {
        float oldTilt = oldState.getTilt();
        float newTilt = maxTilt(oldState.getZoom());
        if (oldTilt > newTilt) {
            return new CameraState(oldState.getTarget(),
                                   oldState.getZoom(),
                                   newTilt,
                                   oldState.getBearing(),
                                   oldState.getFieldOfView(),
                                   oldState.getOffset());
        } else if (oldTilt < 0) {
            return new CameraState(oldState.getTarget(),
                                   oldState.getZoom(),
                                   0,
                                   oldState.getBearing(),
                                   oldState.getFieldOfView(),
                                   oldState.getOffset());
        }
        return oldState;
    }

    /**
     * Compensates for the tilt and heading correction when panning.
     *
     * @param x desired x offset in pixels
     * @param y desired y offset in pixels
     */
    static CameraState applyOffset(CameraState curState, MapCamera updateParams, float x, float y) {
        // Converts the pixel offset to meters. The vertical part is negated and divided by
        // cos(tilt), where 0.017453292 converts degrees to radians, to compensate for the tilted
        // view.
        float dx = x * updateParams.getMetersPerPixel();
        float dy = -y * updateParams.getMetersPerPixel() / FloatMath.cos(updateParams.getTilt() * 0.017453292f);

        // offset = heading * dx + tilt * dy
        Vector2 newHeading = updateParams.getHeadingVector();
        Vector2 newTilt = updateParams.getTiltVector();
        Vector2 offset = new Vector2(newHeading.getX(), newHeading.getY());
        Vector2 verticalOffset = new Vector2(newTilt.getX(), newTilt.getY());
        Vector2.scale(offset, dx, offset);
        Vector2.scale(verticalOffset, dy, verticalOffset);
        Vector2 target = updateParams.getTarget();
        float newZoom = curState.getZoom();
        int level = target.getZ();
        // The new center is the target minus the heading-scaled dx plus the tilt-scaled dy. The
        // target's z level is copied onto the result, and the offset of the returned state is
        // reset to 0.
        Vector2 newCenter = target.minus(offset);
        Vector2.add(newCenter, verticalOffset, newCenter);
        newCenter.setZ(level);

        return new CameraState(newCenter, newZoom, curState.getTilt(), curState.getBearing(),
                               curState.getFieldOfView(), 0.0f);
    }

    /**
     * Listeners are called only when the zoom or center really differs, so frames at a fixed
     * camera produce no callbacks.
     */
    private void updateState(Vector2 newCenter, float newZoom) {
        if (zoom != newZoom || !center.equals(newCenter)) {
            center = newCenter;
            zoom = newZoom;
            for (Iterator i = listeners.iterator(); i.hasNext();) {
                PointConsumer c = (PointConsumer) i.next();
                c.onPoint(newCenter, newZoom);
            }
        }
    }

    /**
     * Returns false when the parameter service is disabled or the zoom gap exceeds its threshold.
     * Otherwise the larger zoom, rounded and capped at 30, sets a distance limit of 16 * (2^30 >>
     * zoom); for example, zoom 20 allows 1024 * 16 = 16384 units between the targets.
     */
    static boolean isWithinSnapRange(CameraState from, CameraState to) {
        TimingConfig params = ParameterManager.getInstance();
        if (!params.isEnabled()) {
            return false;
        }
        if (Math.abs(to.getZoom() - from.getZoom()) > params.getDistanceThreshold()) {
            return false;
        }
        int zoom = Math.round(Math.max(to.getZoom(), from.getZoom()));
        if (zoom > 30) {
            zoom = 30;
        }
        int scale = 1073741824 >> zoom;
        float dist = to.getTarget().distanceTo(from.getTarget());
        if (dist > scale * 16L) {
            return false;
        }
        return true;
    }

    /**
     * Returns the final zoom level.
     */
    public float setZoom(float newZoom, int duration) {
        // Returns the requested zoom even when animateTo finds nothing to change.
        CameraState oldState = viewState;
        CameraState newState = new CameraState(oldState.getTarget(), newZoom, oldState.getTilt(),
                oldState.getBearing(), oldState.getFieldOfView(), oldState.getOffset());
        animateTo(newState, duration);
        return newState.getZoom();
    }

    /**
     * Advances the current animator, applies the resulting camera state and returns the
     * animator's state flags, 0 once it has finished.
     */
    @Override
    public int getPriority(MapCamera updateParams) {
        int status = 0;
        CameraAnimator current = layer;
        if (current != null) {
            CameraState newState = current.advance(updateParams, viewState);
            // The tilt is clamped on every frame, so whatever the animator produces stays within
            // the zoom-dependent limit.
            newState = clampTilt(newState);
            updateParams.setParams(newState);
            viewState = newState;
            status = current.getState();
            // While the state flags contain the value 2, listeners are not told of this frame's
            // target and zoom.
            if ((status & 2) == 0) {
                updateState(updateParams.getTarget(), updateParams.getZoom());
            }
            // The finished animator is cleared only if it is still installed. If setLayer replaced
            // it meanwhile, the replacement's state is returned instead.
            if (status == 0) {
                synchronized (this) {
                    if (layer == current) {
                        layer = null;
                    } else if (layer != null) {
                        status = layer.getState();
                    }
                }
            }
        }
        return status;
    }

    public CameraState getViewState() {
        return viewState;
    }

    /**
     * Adds the delta to the shared PanAnimator and installs it, replacing any running transition
     * or fling.
     */
    public void pan(float dx, float dy) {
        panState.addPan(dx, dy);
        setLayer(panState);
    }

    public void setCallback(ReadyListener callback) {
        this.callback = callback;
        forceUpdate = true;
    }

    public void addListener(PointConsumer listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * A zero width or height returns early, which avoids dividing by zero. The zoom is 30 minus
     * log2 of the larger ratio of bounds size * 256 * pixelScale to view pixels. For example,
     * bounds 4096 wide in a 256-pixel-wide view at scale 1, with the width ratio the larger, give
     * 30 - 12 = 18. Tilt and bearing reset to 0.
     */
    public void zoomToBounds(BoundingRect bounds, int width, int height, float pixelScale,
                             int duration) {
        if ((width == 0) || (height == 0)) {
            return;
        }
        Vector2 newCenter = bounds.center();
        float newZoom = 30.0f - (float) Math.log(Math.max(bounds.getWidth() * 256.0f * pixelScale / width,
                bounds.getHeight() * 256.0f * pixelScale / height)) * INV_LN2;
        CameraState newState = new CameraState(newCenter, newZoom, 0, 0, viewState
                .getFieldOfView(), 0);
        animateTo(newState, duration);
    }

    public void setCenter(GeoPoint p, int duration) {
        CameraState oldState = viewState;
        // Keeps zoom, tilt, bearing and field of view; only the target changes, and the offset is
        // reset to 0.
        CameraState newState = new CameraState(Vector2.of(p.getLatitude(), p.getLongitude()), oldState.getZoom(),
                oldState.getTilt(), oldState.getBearing(), oldState.getFieldOfView(), 0);
        animateTo(newState, duration);
    }

    /**
     * The delta is added to the current zoom; the sum, before tilt clamping, is returned.
     */
    public float zoomBy(float deltaZoom, int duration) {
        CameraState oldState = viewState;
        CameraState newState = new CameraState(oldState.getTarget(), oldState.getZoom() + deltaZoom,
                oldState.getTilt(), oldState.getBearing(), oldState.getFieldOfView(), oldState
                .getOffset());
        animateTo(newState, duration);
        return newState.getZoom();
    }

    /**
     * Adds the velocity to the shared FlingAnimator and installs it, replacing any pan or
     * transition.
     */
    public void fling(float dx, float dy) {
        flingState.addFling(dx, dy);
        setLayer(flingState);
    }

    /**
     * Null clears the animator without signalling; a non-null animator calls onReady(false) on the
     * callback, if one is set.
     */
    public void setLayer(CameraAnimator layer) {
        synchronized (this) {
            this.layer = layer;
        }
        if (callback != null && layer != null) {
            callback.onReady(false);
        }
    }

    /**
     * The transition starts from the current viewState and runs toward the clamped target over the
     * given duration.
     */
    public void animateTo(CameraState newViewState, int duration) {
        newViewState = clampTilt(newViewState);
        if (forceUpdate || !viewState.equals(newViewState)) {
            forceUpdate = false;
            setLayer(new TimedTransition(viewState, newViewState, duration));
        }
    }
}
