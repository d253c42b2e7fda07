/*
 * Abstract drawing surface: one method clears it, and the others draw shapes from plain int,
 * int-array or long-grid arguments.
 */
package app.ui4;

public interface Painter {

    void clear();

    void drawRect(int color, int opacity, int index);

    void drawFrame(int index, int color, int rotation, int alpha, int layer, int scaleX, int scaleY);

    void drawPolygon(int[] directions, int[] stepCounts, boolean shouldClear);

    void drawGrid(long[][] tiles, int rows, int columns, int alpha);
}
