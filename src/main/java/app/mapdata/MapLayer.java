package app.mapdata;

import app.tags.ProtoMessage;
import app.tags.TagIo;

/**
 * Represents some map content type available from the server.
 */
public class MapLayer {

	private final String name;
	private final String mapUrl;
	private String description;
	private final int type;

	public MapLayer(ProtoMessage data) {
		this.name = data.getString(1);
		this.mapUrl = data.getString(2);
		this.description = TagIo.getString(data, 3);
		// A missing field 8 gives type 0, so untyped layers count as base layers.
		this.type = TagIo.getIntOr(data, 8, 0);
	}

	/**
	 * Returns the name for the map layer.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the map url.
	 */
	public String getMapUrl() {
		return mapUrl;
	}

	/**
	 * Returns a description of the map layer.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns true if the layer is a base layer.
	 */
	public boolean isBase() {
		// Types other than 0 and 1 are neither base nor overlay, and MapLoader drops them.
		return this.type == 0;
	}

	/**
	 * Returns true if the layer is an overlay layer.
	 */
	public boolean isOverlay() {
		return this.type == 1;
	}

	@Override
	public String toString() {
		// The layer type is not included.
		return "name: " + name + ", mapUrl: " + mapUrl + ", description: " + description;
	}
}
