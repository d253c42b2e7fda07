package app.locationhistory;

import app.geo.GeoPoint;
import app.model.Route;
import app.model.TextJoin;
import app.model.Waypoint;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.ui4.ComponentBuilder;
import app.ui4.NamedKey;
import app.ui4.TypeTag;
import html.TextUtil;
import java.util.Vector;

/**
 * Turns the place entries of a reply into locations, places and list rows. An entry holds its
 * location at field 1 (latitude and longitude in units of 1e-7 degree), its name at field 3 (or
 * field 2), its address lines at field 4 and a description at field 10.
 */
public class ResponseParser {
    private ResponseParser() {
    }

    public static GeoPoint getPoint(ProtoMessage entry) {
        ProtoMessage location = entry.getMessage(1);
        // 1e-7 degrees to microdegrees, truncated toward zero
        return new GeoPoint(location.getInt(1) / 10, location.getInt(2) / 10);
    }

    private static String getName(ProtoMessage entry) {
        String name = TagIo.getStringOrNull(entry, 3);
        return name != null ? name : TagIo.getString(entry, 2);
    }

    /** The entry as a waypoint record: its name as the query, at its location. */
    public static ProtoMessage parseLocation(ProtoMessage entry) {
        return Waypoint.encode(Waypoint.ofQueryAt(getName(entry), getPoint(entry)));
    }

    /** The entry as a place of the given kind, with its first address line as the label. */
    public static Route parseEntry(ProtoMessage entry, byte kind) {
        return new Route(getPoint(entry), TagIo.getString(entry, 3), TextJoin.fieldPart(4, 0, entry),
                null, null, kind);
    }

    /** Adds the entry's address, its first address line or else its joined lines, if any. */
    public static void addAddress(ProtoMessage entry, Vector keys) {
        if (entry == null) {
            return;
        }
        String address = TextJoin.fieldPart(4, 0, entry);
        if (TextUtil.isEmpty(address)) {
            address = TextJoin.joinPart(4, entry);
        }
        if (!TextUtil.isEmpty(address)) {
            keys.addElement(NamedKey.createHidden(address, TypeTag.INFO));
        }
    }

    /**
     * Adds one row per entry, its name and address, with the command and its index in the
     * entries.
     */
    public static void parseList(Vector entries, Vector rows, int command) {
        if (entries == null) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            ProtoMessage entry = (ProtoMessage) entries.elementAt(i);
            Vector keys = new Vector(2);
            keys.addElement(NamedKey.createHidden(getName(entry), TypeTag.BASE));
            addAddress(entry, keys);
            rows.addElement(new ComponentBuilder().setItems(keys).setActionId(command)
                    .setActionData(i).build());
        }
    }
}
