package tilecache;

import app.geo.proj.MarkerTile;
import app.geo.proj.Record;
import app.geo.proj.Style;
import app.geo.proj.StyleTable;
import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;
import app.tags.FieldSpec;
import app.tags.TagIo;

import java.io.DataInput;

/**
 * Reads the layer tiles of {@link DashLayerTileStore}: one tagged message per tile, holding a
 * status (field 1), the user entries (field 2: profile, name strings in 1 to 4, time in 7) and
 * the tile entries (field 3: location in 31, id in 34). The tile becomes a {@link MarkerTile} that
 * never expires, holding the record {@link DashLayerTileStore#parseTile} makes, if any.
 */
class TileIndexImpl implements TileIndex {

  private static final int OPTIONAL_INT = FieldSpec.OPTIONAL | 21;
  private static final int OPTIONAL_TEXT = FieldSpec.OPTIONAL | 28;
  private static final int OPTIONAL_MESSAGE = FieldSpec.OPTIONAL | 27;
  private static final int REPEATED_MESSAGE = FieldSpec.REPEATED | 27;

  /** The tile coordinate message GeoProtoUtil.fromTileProto reads: x, y and level. */
  private static final FieldSpec COORDS = new FieldSpec()
      .add(OPTIONAL_INT, 1, null).add(OPTIONAL_INT, 2, null).add(OPTIONAL_INT, 3, null);
  private static final FieldSpec USER = new FieldSpec()
      .add(OPTIONAL_TEXT, 1, null).add(OPTIONAL_TEXT, 2, null).add(OPTIONAL_TEXT, 3, null)
      .add(OPTIONAL_TEXT, 4, null).add(OPTIONAL_INT, 7, null);
  private static final FieldSpec ENTRY = new FieldSpec()
      .add(OPTIONAL_MESSAGE, 31, COORDS).add(OPTIONAL_INT, 34, null);
  private static final FieldSpec TILE = new FieldSpec()
      .add(OPTIONAL_INT, 1, null).add(REPEATED_MESSAGE, 2, USER).add(REPEATED_MESSAGE, 3, ENTRY);

  @Override
  public TileRecord read(TileKey key, DataInput input, Style style) {
    Record record = DashLayerTileStore.parseTile(TagIo.readTag(TILE, input), style);
    Record[] records = record == null ? new Record[0] : new Record[] {record};
    return new MarkerTile(key, new StyleTable(), records, -1L);
  }
}
