/*
 * Base log event holding a time in milliseconds, set directly, taken from the clock, or read from
 * the XML time attribute; helpers read the attributes of an event node's first child.
 */
package app.eventlog;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class LogEvent {

	private final long time;

	LogEvent(long time) {
		this.time = time;
	}

	LogEvent() {
		this.time = System.currentTimeMillis();
	}
	
	LogEvent(Node node) {
		String timeAttr = node.getAttributes().getNamedItem("time").getNodeValue();
		// Parsed as a long, so time='04000' gives 4000; a missing attribute throws
		// NullPointerException.
		this.time = Long.parseLong(timeAttr);
	}

	static String getAttribute(Node node, String string) {
		return getChildAttributes(node).getNamedItem(string).getNodeValue();
	}

	static NamedNodeMap getChildAttributes(Node node) {
		return node.getFirstChild().getAttributes();
	}

	static boolean hasAttribute(Node node, String string) {
		return getChildAttributes(node).getNamedItem(string) != null;
	}

	public long getTime() {
		return time;
	}
}
