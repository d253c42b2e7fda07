package com.google.googlenav.ui.android;

import app.geo.ZoomLevel;
import app.map.MapView;
import app.model.MainController;
import app.ui4.CanvasBounds;
import app.ui4.MapOverlay;
import geometry.Point;

/**
 * The zoom controls over the map on Android. The primary button zooms in and the secondary one
 * out, both about the middle of the map; a zoom at a point (a double tap) keeps that point where
 * it is on the screen. The screen is redrawn through the view host.
 */
public class MapOverlayImpl extends MapOverlay {
  private final ViewHostAdapter host;

  public MapOverlayImpl(MapView mapView, MainController mapState, ViewHostAdapter host) {
    super(mapView, mapState);
    this.host = host;
  }

  public boolean isReady() {
    return mapView.getZoom() != null;
  }

  /**
   * Zooms to the given level. The map point under x, y stays there: the map is panned by the
   * distance that point moved.
   */
  protected boolean moveTo(ZoomLevel selection, int x, int y) {
    if (selection == null || selection.getLevel() > mapView.getMaxZoomFor(mapView.getCenter())) {
      return false;
    }
    app.geo.GeoPoint anchor = mapView.coordinateAt(x, y);
    mapView.setZoom(selection);
    Point moved = mapView.toScreenPoint(anchor);
    mapView.panTo(moved.x - x, moved.y - y);
    host.refresh();
    return true;
  }

  /** Zooms one level out, or in, about the given screen point. */
  public boolean scrollTo(boolean zoomOut, int x, int y) {
    prepareSelection();
    ZoomLevel current = getSelection();
    return moveTo(zoomOut ? current.getPrevious() : current.getNext(), x, y);
  }

  protected ZoomLevel getSelection() {
    return mapView.getZoom();
  }

  /** A zoom is under way until deactivate. */
  protected void prepareSelection() {
    pending = true;
    active = true;
  }

  public void draw(CanvasBounds screen) {
    drawOverlays(screen);
  }

  /** The zoom has ended: the buttons are drawn again in their resting state. */
  protected void reset() {
    clearTargets();
    host.refresh();
  }

  /** Nothing is cached here; the buttons are redrawn. */
  public void invalidate(boolean outOfMemory) {
    host.refresh();
  }

  /** The overlay does not move the map points it is asked to map. */
  public void applyOffset(Point point) {
  }

  public int scaleFor(int value) {
    return mapView.getZoom().scaleFor(value);
  }
}
