package tilecache;

import app.geo.proj.TileKey;

/**
 * The key of a tile of one map layer: the tile's position and the layer's id.
 */
public class LayerCoords extends TileKey {

  private final String layerId;

  public LayerCoords(TileKey tile, String layerId) {
    super(tile.getZoom(), tile.getX(), tile.getY());
    this.layerId = layerId;
  }

  public String getLayerId() {
    return layerId;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof LayerCoords && super.equals(obj)
        && layerId.equals(((LayerCoords) obj).layerId);
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + layerId.hashCode();
  }
}
