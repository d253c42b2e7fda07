package app.overlay;

/**
 * Content that a layer shows over the map in place of its place view, as the map screen's
 * overlay message (MapController.showOverlay).
 */
public interface Overlay {
}
