package routing;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A directions request as the request bus sends it: the message type, the query it writes and
 * the reply it reads back. The names follow app.net.BaseRequest, so a bus task can hand each call
 * on to the route.
 */
public interface RouteInfo {
	int getMessageType();

	void write(DataOutput out) throws IOException;

	boolean read(DataInput in) throws IOException;

	void onComplete();

	boolean isCancelled();

	void setCancelled();

	boolean isForeground();

	boolean isAvailable();

	boolean isVisible();

	boolean isRunning();
}
