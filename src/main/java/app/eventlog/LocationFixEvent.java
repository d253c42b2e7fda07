/*
 * Location log event whose fix is parsed from the text of the event's inner element, using the
 * provider read by ProviderEvent.
 */
package app.eventlog;

import android.location.Location;

import org.w3c.dom.Node;

import app.location.ParsedLocation;

/**
 * Represents a location event in the log.
 */
public class LocationFixEvent extends ProviderEvent {

	private final Location location;

	public LocationFixEvent(Node node) {
		super(node);
		
		Node firstChild = node.getFirstChild();
		Node stripped = firstChild.getFirstChild();
		String value = stripped.getNodeValue();
		
		this.location = ParsedLocation.parseLocation(provider, value);
		// A null parse result rejects the node with IllegalArgumentException.
		if (location == null) {
			throw new IllegalArgumentException("Invalid location event: " + node.toString());
		}
	}

	public Location getLocation() {
		return location;
	}
}
