package app.map;

import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import app.ui4.PathLabelPlacer;
import app.tags.ProtoMessage;

import java.io.DataInput;
import java.io.IOException;

/**
 * A path on the map (geometry type 2): an open line of points with an id and flags. On the wire it
 * is the POLY_LINE group: flags in field 4, id in field 5, points in field 6.
 */
public final class PathData extends Region {

	private PathData(GeoPoint[] pts, int id, int flags) {
		super(pts, id, flags);
	}

	public static PathData parse(ProtoMessage msg) {
		int flags = msg.getInt(4);
		int id = msg.getInt(5);
		return new PathData(parsePoints(msg.getMessage(6)), id, flags);
	}

	/**
	 * Read order: id, flags byte, then the points, as AreaData.read without zoom and holes.
	 */
	public static PathData read(DataInput in) throws IOException {
		int id = in.readInt();
		byte flags = in.readByte();
		GeoPoint[] pts = readPoints(in);
		return new PathData(pts, id, flags);
	}

	/** Pixels a tap may miss the line by and still touch it. */
	private static final int TOUCH_SLOP = 10;

	/**
	 * Whether the point lies on the projected line, within TOUCH_SLOP pixels of one of its
	 * segments; the points are packed as PathLabelPlacer.pack packs them. A null line touches nothing.
	 */
	public static boolean touches(long[] polyline, GeoPoint point, ZoomLevel zoom) {
		if (polyline == null) {
			return false;
		}
		long px = point.pixelX(zoom);
		long py = point.pixelY(zoom);
		for (int i = 0; i + 1 < polyline.length; i++) {
			long x1 = PathLabelPlacer.xOf(polyline[i]);
			long y1 = PathLabelPlacer.yOf(polyline[i]);
			long dx = PathLabelPlacer.xOf(polyline[i + 1]) - x1;
			long dy = PathLabelPlacer.yOf(polyline[i + 1]) - y1;
			long lengthSquared = dx * dx + dy * dy;
			// The nearest point of the segment, as a fraction t / lengthSquared along it.
			long t = lengthSquared == 0 ? 0 : (px - x1) * dx + (py - y1) * dy;
			if (t < 0) {
				t = 0;
			} else if (t > lengthSquared) {
				t = lengthSquared;
			}
			double nx = x1 + (lengthSquared == 0 ? 0 : (double) dx * t / lengthSquared);
			double ny = y1 + (lengthSquared == 0 ? 0 : (double) dy * t / lengthSquared);
			double ex = px - nx;
			double ey = py - ny;
			if (ex * ex + ey * ey <= TOUCH_SLOP * TOUCH_SLOP) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public ProtoMessage toProto() throws IOException {
		ProtoMessage msg = new ProtoMessage(null);
		msg.setInt(4, getFlags());
		msg.setInt(5, getId());
		msg.setMessage(6, encodePoints(getPoints()));
		return msg;
	}

	/** The middle point of the path. */
	@Override
	public GeoPoint getCenter() {
		GeoPoint[] pts = getPoints();
		if (pts.length == 0) {
			return null;
		}
		return pts[pts.length / 2];
	}

	@Override
	public boolean hasZoom() {
		return false;
	}

	@Override
	public int getZoom() {
		return -1;
	}

	@Override
	public GeoPoint[][] getHoles() {
		return null;
	}
}
