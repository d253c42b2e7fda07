package app.handlers;

import app.geo.GeoPoint;
import app.wire.MessageBuffer;

/**
 * Receives the outcomes decoded by ActionPacket.dispatchResult.
 */
public interface ResponseListener {

	void onMessage(GeoPoint location, Long id,
			MessageBuffer response, boolean flag, Container descriptor);

	void onResult(boolean b, Container descriptor);

	void onError(boolean b, Container descriptor);
}
