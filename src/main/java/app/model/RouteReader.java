/*
 * Decodes routes from a DataInput in three layouts: a full record, an older layout that embeds
 * title and route name in one label string, and a short record. Fields must be read in written
 * order, so unused values are still read and dropped to keep the stream aligned.
 */
package app.model;

import app.geo.GeoPoint;
import app.geo.Geometry;
import app.map.AreaData;
import app.map.LocationCodec;
import app.map.PathData;
import html.TextUtil;
import java.io.DataInput;
import java.io.IOException;
import java.util.Hashtable;

public class RouteReader {
    private RouteReader() {
    }

    public static Route readRoute(DataInput in) throws IOException {
        String name = in.readUTF();
        Geometry geo = readGeometry(in);
        String address1 = in.readUTF();
        String address2 = in.readUTF();
        in.readUTF();
        in.readUTF();
        in.readUTF();
        in.readUTF();
        in.readUTF();
        String transitionPreviewText = in.readUTF();
        byte kind = in.readByte();
        // Kinds 8 and 9 are stored as 1, so callers only see the merged kind.
        if (kind == 8 || kind == 9) {
            kind = 1;
        }
        String parkInfo = in.readUTF();
        String shortLabel = in.readUTF();
        String promoText = in.readUTF();
        int n = in.readUnsignedShort();
        ParamTable[] steps = new ParamTable[n];
        for (int i = 0; i < n; i++) {
            steps[i] = readStep(in);
        }
        // Kind 12 records carry a trailing block of three strings and an int-length byte run, all
        // skipped; a length of zero or below reads nothing more.
        if (kind == 12) {
            in.readUTF();
            in.readUTF();
            in.readUTF();
            int mapLen = in.readInt();
            if (mapLen > 0) {
                in.readFully(new byte[mapLen]);
            }
        }
        return new Route(geo, name, address1, address2, transitionPreviewText, kind, parkInfo, shortLabel, promoText, steps);
    }

    /**
     * Returns the text after the first "dirto:" marker, or "" when the marker is absent. For
     * example, "xdirto:Main St, Town" followed by a 0x1F byte gives "Main St, Town".
     */
    private static String parseDirto(String label) {
        int p = label.indexOf("dirto:");
        if (p == -1) {
            return "";
        }
        int q = p + "dirto:".length();
        // value runs up to the next 0x1F separator
        return label.substring(q, label.indexOf(31, q));
    }

    protected static Route readLegacyRoute(DataInput in) throws IOException {
        GeoPoint r = GeoPoint.read(in);
        in.readUTF();
        in.readUTF();
        String label = in.readUTF();
        byte kind = in.readByte();
        String transitionText = extractRouteName(label);
        String title = parseDirto(label);
        // The title is split at the first ", ": "Main St, Town" becomes title "Main St" and
        // subtitle "Town". Without a comma the subtitle stays null.
        int comma = title.indexOf(", ");
        String subtitle = null;
        if (comma != -1) {
            subtitle = title.substring(comma + 2);
            title = title.substring(0, comma);
        }
        Route route = new Route(r, "", title, subtitle, transitionText, kind);
        // Routes whose kind is 8 or above carry one more string and four bytes, which are read and
        // discarded.
        if (route.getKind() >= 8) {
            in.readUTF();
            in.readByte();
            in.readByte();
            in.readByte();
            in.readByte();
        }
        return route;
    }

    private static String extractRouteName(String label) {
        // The marker is string-table entry 96 formatted with an empty argument; the value starts
        // right after it.
        String marker = TextUtil.format(StringTable.getString(96), "");
        int start = label.indexOf(marker);
        if (start == -1) {
            return "";
        }
        int sub = start + marker.length();
        // value ends one character before the next 0x1F separator
        return label.substring(sub, label.indexOf(31, sub) - 1);
    }

    public static Route readSimpleRoute(DataInput in) throws IOException {
        String labels = in.readUTF();
        GeoPoint shortBoxLabel = GeoPoint.read(in);
        String promoText = in.readUTF();
        String transitionText = in.readUTF();
        String currentLocation = in.readUTF();
        in.readByte();
        in.readUTF();
        in.readUTF();
        Route r = new Route(shortBoxLabel, labels, promoText, transitionText, currentLocation, (byte) 1);
        r.setTravelMode((byte) 6);
        return r;
    }

    private static Geometry readGeometry(DataInput in) throws IOException {
        // A leading tag byte selects the geometry decoder; any other tag aborts the read with an
        // IOException.
        switch (in.readByte()) {
            case 1:
                return GeoPoint.read(in);
            case 2:
                return PathData.read(in);
            case 3:
                return AreaData.read(in);
            case 4:
                return LocationCodec.readPoint(in);
            default:
                throw new IOException("Unsupported Geometry");
        }
    }

    private static ParamTable readStep(DataInput in) throws IOException {
        String label = in.readUTF();
        String navigationText = in.readUTF();
        int n = in.readUnsignedShort();
        Hashtable links = new Hashtable();
        // Keys are also kept in an array in stream order, which the Hashtable does not preserve. A
        // repeated key keeps its last value in the table but appears twice in the array.
        String[] linkKeys = new String[n];
        for (int i = 0; i < n; i++) {
            linkKeys[i] = in.readUTF();
            links.put(linkKeys[i], in.readUTF());
        }
        return new ParamTable(label, navigationText, links, linkKeys);
    }
}
