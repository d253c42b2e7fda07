/*
 * Declares a map component that holds MapLayer instances, takes input from a MapView through two
 * entry points, can be shown, refreshed and cleared, and reports an active flag and a PanelState.
 */
package app.mapview;

import map.MapComponent;
import map.MapListener;
import app.map.MapView;

public interface NavigationPanel extends MapComponent {
    void setListener(MapListener listener);

    void addLayer(MapLayer layer);

    void setVisible(boolean visible);

    boolean handleInput(MapView mapView);

    void removeLayer(MapLayer layer);

    boolean dispatchInput(MapView mapView);

    boolean isActive();

    void refresh();

    PanelState getState();

    void clear();
}
