/*
 * Declares callbacks to open, close, and select an indexed item.
 */
package app.ui3;

public interface SelectionCallback {
    void close();

    void open();

    void select(int i);
}
