package app.eventlog;

import app.net.BaseRequest;


/**
 * Event recording a named source by its request type and identity.
 */
public class SourceEvent extends LogEvent {
	
	private final String name;
	private int kind;
	private int identity;

	public SourceEvent(String name, BaseRequest source) {
		super();
		this.name = name;
		
		// A null source leaves kind and identity at 0.
		if (source != null) {
			kind = source.getMessageType();
			identity = source.hashCode();
		}
	}
}
