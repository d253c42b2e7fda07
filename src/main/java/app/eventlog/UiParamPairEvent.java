/*
 * UI event with two string parameters, built from values or from the node's param1 and param2
 * attributes.
 */
package app.eventlog;

import org.w3c.dom.Node;

/**
 * Represents a UI action with two parameters.
 */
public class UiParamPairEvent extends UiEvent {

	private final String param1;
	private final String param2;

	public UiParamPairEvent(String action, String param1, String param2) {
		super(action);
		this.param1 = param1;
		this.param2 = param2;
	}

	public UiParamPairEvent(String action, String param1, boolean param2) {
		// The boolean second parameter is stored as true or false.
		this(action, param1, param2 ? "true" : "false");
	}

	public UiParamPairEvent(Node node) {
		super(node);
		this.param1 = getAttribute(node, "param1");
		// fromNode only checked for param2, so a node without param1 throws here.
		this.param2 = getAttribute(node, "param2");
	}
	
	@Override
	public void accept(UiEventVisitor visitor) {
		visitor.visitParamPair(this);
	}
}
