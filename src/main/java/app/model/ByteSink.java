/*
 * Receiver for labeled byte arrays through a single write method.
 */
package app.model;

public interface ByteSink {
	public void write(String label, byte[] data);
}
