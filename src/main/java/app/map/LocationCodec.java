/*
 * Converts GeoPoint values to and from tagged messages and a binary stream. Fields 1 and 2 carry
 * the two coordinates; field 3, when written, carries a zoom. parseLocation dispatches on a type
 * in field 1 to one of three child layouts, and encodeWaypoint writes the type-5 layout that
 * parseLocation reads back.
 */
package app.map;

import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import app.tags.ProtoMessage;
import app.tags.TagIo;

import java.io.DataInput;
import java.io.IOException;

public class LocationCodec {

	public static GeoPoint readPoint(DataInput src) throws IOException {
		int x = src.readInt();
		int y = src.readInt();
		// The zoom is a single byte after the two ints and is passed raw with them to
		// GeoPoint.fromRaw.
		int zoom = src.readByte();
		return GeoPoint.fromRaw(x, y, zoom);
	}

	/**
	 * Reads the same fields as decodePoint; parseLocation uses this one for type 1.
	 */
	public static GeoPoint parsePoint(ProtoMessage msg) {
		int x = msg.getInt(1);
		int y = msg.getInt(2);
		return new GeoPoint(x, y);
	}

	public static ProtoMessage encodePoint(GeoPoint p) {
		ProtoMessage m = new ProtoMessage(null);

		// Fixed zoom 22; the pixel values together with this level in field 3 form the layout
		// parseCoordinate3 reads back.
		ZoomLevel max = ZoomLevel.of(26 - 4);

		int x = p.pixelX(max);
		m.setInt(1, x);

		int y = p.pixelY(max);
		m.setInt(2, y);

		int zoom = max.getLevel();
		m.setInt(3, zoom);
		
		return m;
	}

	public static ProtoMessage encodeLocated(GeoPoint gp, int errorMeters, int tagId, int provider) {
		ProtoMessage m = new ProtoMessage(app.descriptors.DescriptorRegistry.coordinateRecordDescriptor);

		ProtoMessage c = encodeCoords(gp);
		m.setMessage(1, c);

		m.setInt(2, errorMeters);
		m.setInt(3, tagId);
		
		// Provider field 4 is omitted for zero or negative values.
		if (provider > 0) m.setInt(4, provider);

		return m;
	}

	public static GeoPoint decodePoint(ProtoMessage msg) {
		int x = msg.getInt(1);
		int y = msg.getInt(2);
		return new GeoPoint(x, y);
	}

	public static ProtoMessage encodeCoords(GeoPoint p) {
		ProtoMessage m = new ProtoMessage(null);

		int x = p.getLatitude();
		m.setInt(1, x);

		int y = p.getLongitude();
		m.setInt(2, y);

		return m;
	}

	public static GeoPoint parseLocation(ProtoMessage msg) {
		if (msg == null) return null;
		// A null message, or any type other than 1, 4 or 5, yields null.
		switch (TagIo.getInt(msg, 1)) {
			case 1:
				ProtoMessage desloc = msg.getMessage(2);
				return parsePoint(desloc);
			case 5:
				ProtoMessage pto = msg.getMessage(14);
				return decodePoint(pto);
			case 4:
				pto = msg.getMessage(13);
				return parseCoordinate3(pto);
		}
		return null;
	}

	public static ProtoMessage encodeLocation(GeoPoint p) {
		ProtoMessage m = new ProtoMessage(app.descriptors.DescriptorRegistry.pointDescriptor);

		int x = p.getLatitude();
		m.setInt(1, x);

		int y = p.getLongitude();
		m.setInt(2, y);

		return m;
	}

	public static ZoomLevel parseBearing(ProtoMessage msg) {
		// Only a type-4 location carries a zoom, in field 3 of child 13; anything else, null
		// included, gives level 0.
		if (msg != null && TagIo.getInt(msg, 1) == 4) {
			ProtoMessage pto = msg.getMessage(13);
			int zoom = TagIo.getInt(pto, 3);
			return ZoomLevel.of(zoom);
		} else {
			return ZoomLevel.of(0);
		}
	}

	public static ProtoMessage encodeWaypoint(GeoPoint loc) {
		ProtoMessage m = new ProtoMessage(app.descriptors.DescriptorRegistry.shapeDescriptor);
		// Type 5 with child 14 is what parseLocation reads back through decodePoint. Child 14 is a
		// precise point in the shape layout, as the server and a stored route read it.
		m.setInt(1, 5);
		ProtoMessage coords = new ProtoMessage(app.descriptors.DescriptorRegistry.precisePointDescriptor);
		coords.setInt(1, loc.getLatitude());
		coords.setInt(2, loc.getLongitude());
		m.setMessage(14, coords);
		return m;
	}

	public static GeoPoint parseCoordinate3(ProtoMessage pto) {
		int x = pto.getInt(1);
		int y = pto.getInt(2);
		int zoom = pto.getInt(3);
		return GeoPoint.fromRaw(x, y, zoom);
	}

}
