/*
 * TileStore that accepts only LayerCoords keys, keeps tiles in a SynchronizedTileCache created
 * with 256, and builds its index with LayerTileParser. getTile and putTile reject any other key
 * type with ClassCastException before the superclass sees it. parseLayerTile turns a tile list
 * message into a LayerTile.
 */
package dash;

import tilecache.TileIndex;
import tilecache.TileStore;
import tilecache.SynchronizedTileCache;
import tilecache.LayerCoords;
import app.tags.ProtoMessage;
import app.dataservice.DataRequestDispatcher;
import app.dataservice.GeoProtoUtil;
import tile.LayerTile;
import app.geo.proj.Record;
import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;
import app.geo.proj.Vector2;
import app.geo.proj.Style;

public class DashServerLayerTileStore extends TileStore {
  public DashServerLayerTileStore(DataRequestDispatcher dashQueryFactory, int maxCacheSize) {
    super(
        dashQueryFactory,
        "LayerTileStore",
        new SynchronizedTileCache(256),
        null,
        maxCacheSize);
  }

  /**
   * An absent field reads as the empty string.
   */
  private static String readOptString(ProtoMessage msg, int fieldNumber) {
    return msg.has(fieldNumber) ? msg.getString(fieldNumber) : "";
  }

  /**
   * Builds a layer tile from a tile list message, or returns null if the
   * message holds no layer tile.
   */
  static Record parseLayerTile(ProtoMessage tileList, Style logger) {
    // Requires field 1 to equal 0 and at least one entry in each of fields 2 and 3; only the first
    // entry of each is read.
    if (tileList.getInt(1) != 0 ||
        tileList.getCount(3) == 0 ||
        tileList.getCount(2) == 0) {
      return null;
    }

    ProtoMessage layerData = tileList.getMessageAt(3, 0);
    if (!layerData.has(31)) {
      return null;
    }

    Vector2 tileId = GeoProtoUtil.fromTileProto(layerData.getMessage(31));

    ProtoMessage tileMetadata = tileList.getMessageAt(2, 0);
    tileMetadata.getString(1);
    String tileTemplate = tileMetadata.getString(2);
    String tileDate = readOptString(tileMetadata, 3);
    String crr = readOptString(tileMetadata, 4);
    // Field 7 is divided by 10 with integer division, so 25 gives 2; an absent field gives 0.
    int subtileIndex = tileMetadata.has(7) ? tileMetadata.getInt(7) / 10 : 0;

    // Age
    String age = "";
    // A negative or absent age leaves age as the empty string.
    if (layerData.has(34)) {
      int ageSec = layerData.getInt(34);
      if (ageSec >= 0) {
        age = String.valueOf(ageSec);
      }
    }

    return new LayerTile(
        tileId, tileDate, age, crr, tileTemplate, logger, subtileIndex, 0);
  }

  @Override
  public TileRecord getTile(TileKey tileId) {
    if (!(tileId instanceof LayerCoords)) {
      throw new ClassCastException("DashServerLayerTileStore only supports LayerCoords");
    }
    return super.getTile(tileId);
  }

  @Override
  public void putTile(TileKey tileId, CachedTile tile) {
    if (!(tileId instanceof LayerCoords)) {
      throw new ClassCastException("DashServerLayerTileStore only supports LayerCoords");
    }
    super.putTile(tileId, tile);
  }

  @Override
  protected TileIndex createTileIndex() {
    return new LayerTileParser();
  }
}
