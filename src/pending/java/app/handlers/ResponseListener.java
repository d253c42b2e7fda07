package app.handlers;

import app.geo.GeoPoint;
import app.tags.ProtoMessage;

/**
 * Receives the outcomes decoded by ActionPacket.dispatchResult.
 */
public interface ResponseListener {

	void onMessage(GeoPoint location, Long id,
			ProtoMessage response, boolean flag, Container descriptor);

	void onResult(boolean b, Container descriptor);

	void onError(boolean b, Container descriptor);
}
