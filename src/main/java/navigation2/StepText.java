/*
 * Holds one piece of step text, either plain or parsed from a span message that carries optional
 * display text, a route number and direction, and a destination flag.
 */
package navigation2;

import app.tags.ProtoMessage;
import app.tags.TagIo;

public class StepText {
	private final String text;
	private final String displayText;
	private final RouteStep step;
	private final String routeNumber;
	private final String routeDirection;
	private final boolean destination;
	
	public StepText(String plainText) {
		step = null;
		this.text = plainText;
		displayText = null;
		routeNumber = null;
		routeDirection = null;
		destination = false;
	}

	/**
	 * Route number and direction are read together only when tag 3 is present; a tag 1 value of 3
	 * marks a destination.
	 */
	StepText(RouteStep parent, ProtoMessage m) {
		step = parent;
		text = m.getString(2);
		displayText = TagIo.getStringOrNull(m, 5);
		if (m.has(3)) {
			routeNumber = m.getString(3);
			routeDirection = m.getString(4);
		} else {
			routeNumber = null;
			routeDirection = null;
		}
		destination = m.getInt(1) == 3;
	}
	
	public String getText() {
		return text;
	}

	/**
	 * Falls back to the raw text when no display text was given.
	 */
	public String getDisplayText() {
		return displayText == null ? text : displayText;
	}

	public String getRouteNumber() {
		return routeNumber;
	}

	public String getRouteDirection() {
		return routeDirection;
	}

	public boolean isDestination() {
		return destination;
	}

	public RouteStep getStep() {
		return step;
	}
}
