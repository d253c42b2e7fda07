/*
 * Interface for a navigation view that listens to the map, takes route and overlay listeners,
 * toggles night mode, reports showing, draggable and active state, and can hide and refresh.
 */
package app.ui4;

import app.map.MapListener;
import app.map.MapView;
import app.map.TrafficService;

public interface NavigationView2 extends MapListener {
   void setRouteListener(TrafficService service);

   void setOverlayListener(RowSource source);

   void setNightMode(boolean active);

   boolean isShowing(MapView view);

   void removeOverlayListener(RowSource source);

   boolean isDraggable(MapView view);

   boolean isActive();

   void hide();

   PathLabelPlacer getPanel();

   void refresh();
}
