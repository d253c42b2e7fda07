package app.eventlog;

import org.w3c.dom.Node;

/**
 * A change of the GPS status: the GpsStatus event type with the satellites in view and in use.
 */
public class GpsStatusEvent extends LogEvent {

	private final int eventType;
	private final int satellitesInView;
	private final int satellitesUsed;

	public GpsStatusEvent(int eventType, int satellitesInView, int satellitesUsed) {
		super();
		this.eventType = eventType;
		this.satellitesInView = satellitesInView;
		this.satellitesUsed = satellitesUsed;
	}

	public GpsStatusEvent(Node node) {
		super(node);
		// All three attributes are required and decimal.
		this.eventType = Integer.parseInt(getAttribute(node, "event"));
		this.satellitesInView = Integer.parseInt(getAttribute(node, "inview"));
		this.satellitesUsed = Integer.parseInt(getAttribute(node, "used"));
	}

	public int getEventType() {
		return eventType;
	}

	public int getSatellitesInView() {
		return satellitesInView;
	}

	public int getSatellitesUsed() {
		return satellitesUsed;
	}
}
