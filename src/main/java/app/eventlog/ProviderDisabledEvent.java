package app.eventlog;

import org.w3c.dom.Node;

/**
 * Represents a provider being disabled in the log.
 */
public class ProviderDisabledEvent extends ProviderEvent {

	/**
	 * Built in code; the Node form reads a locationdisabled log entry.
	 */
	public ProviderDisabledEvent(long time, String provider) {
		super(time, provider);
	}

	public ProviderDisabledEvent(Node node) {
		super(node);
	}
}
