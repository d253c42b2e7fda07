/*
 * Checked exception type adding no fields or behavior of its own.
 */
package app.input;

public class ItemException extends Exception {
}
