package app.map;

import app.geo.GeoPoint;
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
