package timing;

import app.core.Clock;

/**
 * The device clock: System.currentTimeMillis() and android.os.SystemClock.uptimeMillis().
 */
public class SystemClock implements Clock {
	public long now() {
		return System.currentTimeMillis();
	}

	public long getSequence() {
		return android.os.SystemClock.uptimeMillis();
	}
}
