/*
 * Describes a drawing area: a target canvas, an outer size, a content rectangle at an offset, and
 * a layer canvas that is either the target itself or a ClipCanvas limited to the content
 * rectangle. obtain and obtainConfigured reconfigure and return one shared instance, so every
 * holder of it sees the latest configuration; create builds an independent one. The accessors
 * derive halves and centers from the content rectangle.
 */
package app.mapview;

import app.text.Canvas2;
import app.text.ClipCanvas;

public class MapViewport {
    /**
     * Created lazily by obtainConfigured and reused by every later call to it or to obtain.
     */
    private static MapViewport instance;
    private Canvas2 canvas;
    private Canvas2 layerCanvas;
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private int contentWidth;
    private int contentHeight;

    private MapViewport() {
    }

    public static MapViewport obtain(Canvas2 graphics, int width, int height) {
        return obtainConfigured(graphics, width, height, 0, 0, width, height);
    }

    public static MapViewport obtainConfigured(Canvas2 graphics, int width, int height, int offsetX, int offsetY, int contentWidth, int contentHeight) {
        if (instance == null) {
            instance = new MapViewport();
        }

        instance.configure(graphics, width, height, offsetX, offsetY, contentWidth, contentHeight);
        return instance;
    }

    public static MapViewport create(Canvas2 graphics, int width, int height) {
        MapViewport viewport = new MapViewport();
        viewport.configure(graphics, width, height, 0, 0, width, height);
        return viewport;
    }

    private void configure(Canvas2 graphics, int width, int height, int offsetX, int offsetY, int contentWidth, int contentHeight) {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.canvas = graphics;
        // The full area is drawn directly, any other area through a clipped view that is reused if possible
        if (offsetX == 0 && offsetY == 0 && contentWidth == width && contentHeight == height) {
            this.layerCanvas = graphics;
        } else if (this.layerCanvas instanceof ClipCanvas) {
            ((ClipCanvas) this.layerCanvas).setDelegate(this.canvas, offsetX, offsetY, contentWidth, contentHeight);
        } else {
            // When the current layer canvas is not a ClipCanvas, such as the target canvas left by
            // an earlier full-area setup or null on a fresh instance, a new one is made.
            this.layerCanvas = new ClipCanvas(this.canvas, offsetX, offsetY, contentWidth, contentHeight);
        }

    }

    public Canvas2 getCanvas() {
        return this.canvas;
    }

    public Canvas2 getLayerCanvas() {
        return this.layerCanvas;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public int getContentWidth() {
        return this.contentWidth;
    }

    public int getContentHeight() {
        return this.contentHeight;
    }

    public int getHalfContentWidth() {
        // Halves round down for odd sizes: a content width of 101 gives 50.
        return this.contentWidth >> 1;
    }

    public int getHalfContentHeight() {
        return this.contentHeight >> 1;
    }

    public int getCenterX() {
        // Center in target-canvas coordinates: offset 10 with content width 101 gives 60.
        return this.offsetX + (this.contentWidth >> 1);
    }

    public int getCenterY() {
        return this.offsetY + (this.contentHeight >> 1);
    }

    public boolean isSameLayer() {
        // True when configure saw a full-area rectangle, so layered drawing goes straight to the
        // target canvas.
        return this.layerCanvas == this.canvas;
    }

    public void drawBackground() {
        // Drawn on the target canvas rather than the layer canvas, so the content clip does not
        // cut it; it starts one pixel above and left of the content area.
        this.canvas.setColor(-16777216);
        this.canvas.drawRect(this.offsetX - 1, this.offsetY - 1, this.contentWidth + 1, this.contentHeight + 1);
    }
}
