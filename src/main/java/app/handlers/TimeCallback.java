/*
 * Single-method interface that receives one long value on each onTick call.
 */
package app.handlers;

public interface TimeCallback {
	void onTick(long epochSeconds);
}
