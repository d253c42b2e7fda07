package app.ui;

import app.text.Canvas2;

/**
 * Paintable element bound to an owning widget.
 */
public abstract class Decoration {

    /**
     * The widget this decoration belongs to. Being protected, it can be assigned by subclasses and
     * classes in this package.
     */
    protected Widget owner;

    /**
     * @return the owning widget.
     */
    public Widget getOwner() {
        return owner;
    }

    /**
     * Draw the decoration.
     *
     * @param canvas drawing surface
     * @param offsetX x pixel offset
     * @param offsetY y pixel offset
     */
    public abstract void paint(Canvas2 canvas, int offsetX, int offsetY);

    /**
     * @return preferred size.
     */
    public abstract int getPreferredSize();
}
