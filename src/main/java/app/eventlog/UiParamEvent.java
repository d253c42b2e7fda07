/*
 * UI event with one string parameter and a type code, built from values or from the node's param
 * attribute.
 */
package app.eventlog;

import org.w3c.dom.Node;

public class UiParamEvent extends UiEvent {

	private String param;
	private final int paramType;

	public UiParamEvent(String lookAt, int paramType) {
		// The param stays null and the given type code is kept; every other constructor sets type
		// 0.
		this(lookAt, null, paramType);
	}

	public UiParamEvent(String action, String param) {
		this(action, param, 0);
	}

	private UiParamEvent(String action, String param, int paramType) {
		super(action);
		this.param = param;
		this.paramType = paramType;
	}
	
	public UiParamEvent(String action, boolean heading) {
		// A boolean is stored as the string true or false.
		this(action, heading ? "true" : "false");
	}

	public UiParamEvent(Node node) {
		super(node);
		this.param = getAttribute(node, "param");
		this.paramType = 0;
	}
	
	@Override
	public void accept(UiEventVisitor visitor) {
		visitor.visitParam(this);
	}
}
