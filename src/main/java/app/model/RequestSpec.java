/*
 * Describes a location request by name, by coordinates or by a bare mode, and converts it to a
 * Waypoint. Coordinates are kept as a GeoPoint, (0, 0) when none are given.
 */
package app.model;

import app.geo.GeoPoint;

public class RequestSpec {
	private final String name;
	private final GeoPoint size;
	private final int source;

	public RequestSpec(String name) {
		this(name, 0, 0, 0);
	}

	/**
	 * Only modes 2, 3 and 4 are accepted; others throw IllegalArgumentException.
	 */
	public RequestSpec(int mode) {
		this(null, 0, 0, mode);
		if (mode != 2 && mode != 4 && mode != 3) {
			throw new IllegalArgumentException("Invalid source: " + mode);
		}
	}

	public RequestSpec(int lat, int lon) {
		this(null, lat, lon, 1);
	}

	private RequestSpec(String name, int lat, int lon, int mode) {
		this.name = name;
		this.size = new GeoPoint(lat, lon);
		this.source = mode;
	}

	public String getName() {
		return name;
	}

	public GeoPoint getSize() {
		return size;
	}

	public int getSource() {
		return source;
	}

	/**
	 * Example: new RequestSpec(5, 7) gives a query with null name at (5, 7); mode 3 gives
	 * coordinates (0, 0); mode 4 returns null.
	 */
	public Waypoint toRequest() {
		switch (source) {
			case 0:
				return Waypoint.ofQueryAt(name, null);
			case 1:
				return Waypoint.ofQueryAt(name, size);
			case 2:
				return Waypoint.getEmpty();
			case 3:
				return Waypoint.ofCoordinates(size);
			default:
				return null;
		}
	}
}
