/*
 * Receives a MapViewport through two callbacks, named for before and after drawing.
 */
package app.mapview;

public interface OverlayListener {
    void onBeforeDraw(MapViewport viewport);

    void onAfterDraw(MapViewport viewport);
}
