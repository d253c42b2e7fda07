/*
 * Fixed map layer of type 11 that passes its stores and layer source straight to FeatureMapView
 * and cannot be refreshed or removed.
 */
package app.browser.layer;

import config.LayerSource;
import config.MapConfig;
import icon.IconStore;
import place.PlaceTranslator;
import place.StyleStore;
import view.AppContext;
import app.mapview.NavigationPanel;

public class PlainMapView extends FeatureMapView {

  @Override
  public boolean isRefreshable() { return false; }

  @Override
  public boolean isRemovable() { return false; }

  @Override
  public int getLayerType() { return 11; }

  /**
   * Commands 1 and 2 are always reported disabled; any other command is decided by the superclass.
   */
  @Override
  public boolean isCommandEnabled(int arg) {
    switch (arg) {
    case 1:
    case 2:
      return false;

    default:
      return super.isCommandEnabled(arg);
    }
  }

  public PlainMapView(
      AppContext dash, MapConfig config,
      NavigationPanel view,
      IconStore tileManager,
      LayerSource layerChooser,
      PlaceTranslator placeTranslator, StyleStore styler) {
    super(dash, config, view,
        tileManager,
        layerChooser,
        placeTranslator, styler);
  }
}
