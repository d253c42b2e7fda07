package app.eventlog;

import android.content.Context;
import android.net.Uri;

import java.util.Collection;

import navigation2.StopInfo;

/**
 * Abstract source of log events, subclassed by event log readers.
 */
public abstract class EventSource {

	protected final Context context;

	/**
	 * Set by subclasses; getUri parses it on each call.
	 */
	protected String uri;

	protected StopInfo destination;

	public EventSource(Context context) {
		this.context = context;
	}

	/*
	 * Abstract interface.
	 */
	public abstract void handle(LogEvent event);
	/**
	 * The returned collection is what EventLogPlayer iterates, in order.
	 */
	public abstract Collection getEvents();

	public Uri getUri() {
		return Uri.parse(uri);
	}
	
	/**
	 * While null, dispatch drops every event.
	 */
	private static EventSource current;
	
	/**
	 * Hands the event to the current event source.
	 */
	public static void dispatch(LogEvent event) {
		// Read once into a local so the null check and the call use the same source.
		EventSource source = current;
		if (source != null) {
			source.handle(event);
		}
	}
}
