/*
 * Area polygon with optional holes, built from a tagged message by parse or from a binary stream
 * by read; toProto writes the same tags that parse reads. Both factories use the zoom as the id
 * when the stored id is -1. The constructor averages the center once, and containsPoint separately
 * tests a pixel point against a ring of packed coordinates.
 */
package app.map;

import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import app.tags.ProtoMessage;
import app.ui4.PathLabelPlacer;

import java.io.DataInput;
import java.io.IOException;

public final class AreaData extends Region {

	private final int zoomLevel;
	/**
	 * Null when there are no holes; toProto then writes none.
	 */
	private final GeoPoint[][] holes;
	private final GeoPoint center;

	private AreaData(GeoPoint[] pts, int id, int flags, int zoom,
			GeoPoint[][] holes) {
		super(pts, id, flags);
		this.zoomLevel = zoom;
		this.holes = holes;
		this.center = computeCenter();
	}

	// Ray-casting test: each edge crossed to the right of the point toggles the result.
	public static boolean containsPoint(long[] polygon, GeoPoint point,
			ZoomLevel zoom) {
		boolean inside = false;
		if (polygon == null)
			return inside;

		// The point is compared in pixels at the given zoom with the x and y unpacked from each
		// long.
		int px = point.pixelX(zoom);
		int py = point.pixelY(zoom);
		int i = 0;
		// Edges are consecutive entries only; the last entry is not joined back to the first, so a
		// ring left open has no closing edge.
		for (int j = 1; i < polygon.length - 1; ++j, ++i) {
			int x1 = PathLabelPlacer.xOf(polygon[i]);
			int y1 = PathLabelPlacer.yOf(polygon[i]);
			int x2 = PathLabelPlacer.xOf(polygon[j]);
			int y2 = PathLabelPlacer.yOf(polygon[j]);
            // This half-open test counts a vertex shared by two edges once and skips horizontal
            // edges, so y2 - y1 is never zero in the division below.
            if (((y1 <= py) && (py < y2)) || ((y2 <= py) && (py < y1))) {
               // This is the x where the edge crosses row py: edge (0,0)-(10,10) at py 4 gives 4,
               // so px 2 lies left and toggles.
               if (px < x1 + (x2 - x1) * (py - y1) / (y2 - y1)) {
            	   if (!inside) inside = true;
            	   else inside = false;
               }
            }
		}
		return inside;
	}

	public static AreaData parse(ProtoMessage msg) {
		int id = msg.getInt(9);
		int flags = msg.getInt(8);
		int zoom = msg.getInt(11);
		int pointId = (id == -1) ? zoom : id;
		GeoPoint[] pts = parsePoints(msg.getMessage(10));
		GeoPoint[][] holes = null;
		int despCount = msg.getCount(12);
		if (0 < despCount) {
			holes = new GeoPoint[despCount][];
			for (int i = 0; i < despCount; ++i) {
				holes[i] = parsePoints(msg.getMessageAt(12, i));
			}
		}
		return new AreaData(pts, pointId, flags, zoom, holes);
	}

	public static AreaData read(DataInput in) throws IOException {
		int id = in.readInt();
		byte flags = in.readByte();
		int zoom = in.readInt();
		int pointId = (id == -1) ? zoom : id;
		GeoPoint[] pts = readPoints(in);
		GeoPoint[][] holes = null;
		int numDespesas = in.readShort();
		if (0 < numDespesas) {
			holes = new GeoPoint[numDespesas][];
			for (int i = 0; i < numDespesas; ++i) {
				holes[i] = readPoints(in);
			}
		}
		return new AreaData(pts, pointId, flags, zoom, holes);
	}

	private GeoPoint computeCenter() {
		long y = 0;
		long x = 0;
		GeoPoint[] pts = getPoints();
		// Averages every point except the last, with integer division: latitudes 0, 4, 4 and a
		// final 0 give 8 / 3 = 2.
		int last = pts.length - 1;
		for (int i = 0; i < last; ++i) {
			x += pts[i].getLatitude();
			y += pts[i].getLongitude();
		}
		x /= last;
		y /= last;
		return new GeoPoint((int) x, (int) y);
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public ProtoMessage toProto() throws IOException {
		ProtoMessage msg = new ProtoMessage(null);
		msg.setInt(9, getId());
		msg.setInt(8, getFlags());
		msg.setInt(11, zoomLevel);
		msg.setMessage(10, encodePoints(getPoints()));
		if (holes != null) {
			for (int i = 0; i < holes.length; ++i) {
				msg.addMessage(12, encodePoints(holes[i]));
			}
		}
		return msg;
	}

	@Override
	public GeoPoint getCenter() {
		return center;
	}

	@Override
	public boolean hasZoom() {
		return zoomLevel != -1;
	}

	@Override
	public int getZoom() {
		return zoomLevel;
	}

	@Override
	public GeoPoint[][] getHoles() {
		return holes;
	}
   
}
