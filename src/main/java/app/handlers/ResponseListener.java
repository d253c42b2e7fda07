/*
 * Receiver for action results; ActionPacket.dispatchResult calls onResult, onMessage or onError
 * for results 0, 1 and 2.
 */
package app.handlers;

import app.locationhistory.ModeCallback;
import app.geo.GeoPoint;
import app.tags.ProtoMessage;

public interface ResponseListener {

	void onMessage(GeoPoint location, Long id,
			ProtoMessage response, boolean flag, ModeCallback descriptor);

	void onResult(boolean b, ModeCallback descriptor);

	void onError(boolean b, ModeCallback descriptor);
}
