package app.layers;

import app.browser2.PlaceActionLayer;
import app.model.Route;
import app.model.RouteLeg;
import app.overlay.OverlayItem;
import html.TextUtil;

/**
 * Shows the collapsed placemarks of a layer. A collapsed placemark (RouteLeg) is known only by its
 * layer and id, so its panel shows it as an overlay item in place of the place view; before the
 * panel is built, prepare gives it the layer's title as its place line when it has none.
 */
public class LayerHelper {
  private final PlaceActionLayer owner;
  private final LayerModel layer;

  /** A collapsed placemark of a layer, shown over the map in place of its place view. */
  public static class Placemark implements OverlayItem {
    private final LayerModel layer;
    private final RouteLeg leg;

    Placemark(LayerModel layer, RouteLeg leg) {
      this.layer = layer;
      this.leg = leg;
    }

    /** The layer of the placemark; null for a layer view without a layer description. */
    public LayerModel getLayer() {
      return layer;
    }

    public RouteLeg getPlacemark() {
      return leg;
    }
  }

  /**
   * @param owner the layer panel the placemarks belong to
   * @param layer its layer description, or null
   */
  public LayerHelper(PlaceActionLayer owner, LayerModel layer) {
    this.owner = owner;
    this.layer = layer;
  }

  /** The overlay item of a collapsed placemark; null for any other route. */
  public Placemark build(Route route) {
    return route instanceof RouteLeg ? new Placemark(layer, (RouteLeg) route) : null;
  }

  /** Readies a collapsed placemark before its panel is built. */
  public void prepare(Route route) {
    if (!(route instanceof RouteLeg)) {
      return;
    }
    RouteLeg leg = (RouteLeg) route;
    if (TextUtil.isEmpty(leg.loadStops()) && layer != null) {
      leg.nullToEmpty(layer.getTitle());
    }
  }
}
