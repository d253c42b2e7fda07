/*
 * UI action log event, with a factory choosing the subclass that fits a node's attributes.
 */
package app.eventlog;

import org.w3c.dom.Node;

public class UiEvent extends LogEvent {

	private final String action;

	public UiEvent(String action) {
		this.action = action;
	}

	public UiEvent(Node node) {
		super(node);
		this.action = getAttribute(node, "action");
	}

	public static UiEvent fromNode(Node node) {
		// Checks run in order keycode, param2, param, so a node with both param and param2 becomes
		// a UiParamPairEvent.
		return hasAttribute(node, "keycode") ? new UiKeyEvent(node)
				: hasAttribute(node, "param2") ? new UiParamPairEvent(node)
						: hasAttribute(node, "param") ? new UiParamEvent(node) : new UiEvent(node);
	}

	public void accept(UiEventVisitor visitor) {
		visitor.visitUi(this);
	}
}
