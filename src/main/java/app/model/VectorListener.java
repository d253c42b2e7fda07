/*
 * Receives two Vectors and a done flag in one onVectors call.
 */
package app.model;

import java.util.Vector;

public interface VectorListener {
	public void onVectors(Vector paths, Vector others, boolean done);
}
