/*
 * Declares an empty marker type with no methods to implement.
 */
package app.handlers;

public interface MarkerListener {
}
