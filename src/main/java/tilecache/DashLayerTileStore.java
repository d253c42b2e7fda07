/*
 * Tile store for layer tiles keyed by LayerCoords, backed by a 256-entry synchronized LRU cache
 * and a TileIndexImpl. Keys of any other type are rejected with a ClassCastException before they
 * reach TileStore. parseTile turns one tile proto into a DashRecord, or into null when required
 * fields are missing.
 */
package tilecache;

import app.dataservice.DataRequestDispatcher;
import app.dataservice.GeoProtoUtil;
import app.geo.proj.DashRecord;
import app.geo.proj.Record;
import app.geo.proj.Style;
import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;
import app.geo.proj.Vector2;
import app.tags.ProtoMessage;

public class DashLayerTileStore extends TileStore {
    public DashLayerTileStore(DataRequestDispatcher dispatcher, int cacheSize) {
        super(dispatcher, "LayerTileStore", new SynchronizedTileCache(256), null, cacheSize);
    }

    private static String readString(ProtoMessage msg, int field) {
        // An absent optional field becomes the empty string.
        return msg.has(field) ? msg.getString(field) : "";
    }

    @Override
    public TileRecord getTile(TileKey r) {
        // Only LayerCoords keys are accepted. getTile and requestTile both throw before reaching the
        // superclass.
        if (!(r instanceof LayerCoords)) throw new ClassCastException("DashServerLayerTileStore only supports LayerCoords");
        return super.getTile(r);
    }

    @Override
    public void requestTile(TileKey r, TileLoadListener l, boolean immediate) {
        if (!(r instanceof LayerCoords)) throw new ClassCastException("DashServerLayerTileStore only supports LayerCoords");
        super.requestTile(r, l, immediate);
    }

    @Override
    protected TileIndex createTileIndex() {
        return new TileIndexImpl();
    }

    static Record parseTile(ProtoMessage tile, Style style)
    {
        // Gives null unless field 1 is 0 and fields 2 and 3 each hold at least one message; it
        // also gives null below when the first field-3 message lacks field 31.
        if (tile.getInt(1) != 0 || tile.getCount(3) == 0 || tile.getCount(2) == 0)
            return null;

        ProtoMessage tileProto = tile.getMessageAt(3, 0);
        if (!tileProto.has(31))
            return null;
        Vector2 location = GeoProtoUtil.fromTileProto(tileProto.getMessage(31));
        ProtoMessage userProto = tile.getMessageAt(2, 0);
        userProto.getString(1);
        String profileUrl = userProto.getString(2);
        String userPhoneNumber = readString(userProto, 3);
        String userName = readString(userProto, 4);
        // Field 7 is divided by 10 using integer division, so 12345 gives 1234; an absent field
        // gives 0.
        int unixTime = userProto.has(7) ? (userProto.getInt(7) / 10) : 0;
        String caption = "";
        if (tileProto.has(34))
        {
            int dashId = tileProto.getInt(34);
            // A negative id leaves the caption empty; 42 becomes "42".
            if (dashId >= 0) caption = String.valueOf(dashId);
        }

        return new DashRecord(location, userPhoneNumber, caption, userName, profileUrl, style, unixTime, 0);
    }
}
