package app.map;

import geometry.Point;

/**
 * Bends map coordinates while a gesture is in progress: MapView hands each projected point and
 * each zoom scale through it, so a drag or pinch shows before the view state changes.
 */
public interface CoordinateMapper {

  /**
   * Moves a point given relative to the top left corner of the map inset.
   */
  void applyOffset(Point point);

  /**
   * The scale to draw with for the given nominal scale.
   */
  int scaleFor(int value);
}
