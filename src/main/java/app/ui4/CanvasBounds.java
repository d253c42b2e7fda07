/*
 * Describes a clipping rectangle on a Canvas2 and hands out the canvas to draw into: the raw
 * canvas when the rectangle covers it unchanged, otherwise a ClipCanvas limited to offsetX,
 * offsetY, width and height. obtain and create reconfigure and return one shared instance, so a
 * result from an earlier call changes with every later call; newInstance builds an independent
 * one. The getters report the stored geometry, and drawFrame outlines the rectangle on the raw
 * canvas.
 */
package app.ui4;

import app.text.Canvas2;
import app.text.ClipCanvas;

/**
 *     c2
 *     +-----------+
 *     | c0+----+  |    Clipping rectangle bounds inside c2
 *     |   |c1  |  |    c0 = offsetX, offsetY
 *     |   +----+  |    c1 = width, height
 *     +-----------+    c2 = originX, originY
 */
public class CanvasBounds {

    /**
     * Reused by obtain and create; created on the first such call and never reset.
     */
    private static CanvasBounds sharedInstance;

    private Canvas2 canvas;
    /**
     * Either the same object as canvas or a ClipCanvas wrapping it; configure keeps an existing
     * ClipCanvas and only retargets it.
     */
    private Canvas2 overlay;
    private int originX, originY;
    private int offsetX, offsetY;
    private int width, height;

    private CanvasBounds() {
    }

    public static CanvasBounds create(Canvas2 canvas, int width, int height) {
        return obtain(canvas, width, height, 0, 0, width, height);
    }

    public static CanvasBounds obtain(Canvas2 canvas,
                                      int originX, int originY, int offsetX, int offsetY, int width, int height) {
        if (sharedInstance == null) {
            sharedInstance = new CanvasBounds();
        }
        sharedInstance.configure(canvas, originX, originY, offsetX, offsetY, width, height);
        return sharedInstance;
    }

    public static CanvasBounds newInstance(Canvas2 canvas, int width, int height) {
        CanvasBounds instance = new CanvasBounds();
        instance.configure(canvas, width, height, 0, 0, width, height);
        return instance;
    }

    private void configure(Canvas2 canvas, int originX, int originY,
                           int offsetX, int offsetY, int width, int height) {
        this.originX = originX;
        this.originY = originY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;

        this.canvas = canvas;
        // The raw canvas is used only when both offsets are zero and width and height equal
        // originX and originY, which create and newInstance arrange by passing the size as origin;
        // any other combination gets a clip.
        if (offsetX == 0 && offsetY == 0 && width == originX && height == originY) {
            overlay = canvas;
        } else {
            if (overlay instanceof ClipCanvas) {
                ((ClipCanvas) overlay).setDelegate(this.canvas, offsetX, offsetY, width, height);
            } else {
                overlay = new ClipCanvas(this.canvas, offsetX, offsetY, width, height);
            }
        }
    }

    public Canvas2 getCanvas() {
        return canvas;
    }

    public Canvas2 getOverlay() {
        return overlay;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getHalfWidth() {
        return width >> 1;
    }

    public int getHalfHeight() {
        return height >> 1;
    }

    public int getCenterX() {
        // Adds half the width, rounded down by the shift: offsetX 10 and width 101 give 10 + 50 =
        // 60.
        return offsetX + (width >> 1);
    }

    public int getCenterY() {
        return offsetY + (height >> 1);
    }

    public boolean usesCanvasDirectly() {
        return overlay == canvas;
    }

    public void drawFrame() {
        canvas.setColor(0xFF000000);
        // Starts one unit above and left of the clip and passes width + 1 and height + 1 to
        // drawRect, so offset 10,20 with size 100x50 gives drawRect(9, 19, 101, 51); it draws on
        // the raw canvas rather than the overlay.
        int x1 = offsetX - 1;
        int y1 = offsetY - 1;
        int x2 = width + 1;
        int y2 = height + 1;
        canvas.drawRect(x1, y1, x2, y2);
    }

}
