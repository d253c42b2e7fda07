/*
 * Raster image that can be rotated or scaled, drawn onto a canvas, read back as RGB pixels, or
 * drawn into through its own canvas.
 */
package app.text;

public interface Image {

    int getWidth();
    Image rotate(int heading);
    
    Image scale(int width, int height);
    Image scaleRegion(int x, int y, int width, int height, int targetWidth, int targetHeight);
    void drawTo(Canvas2 canvas, int x, int y);
    void getRgb(int[] rgb, int offset, int scanlength, int x, int y, int width, int height);
    int getHeight();
    Canvas2 getGraphics();

    void flush();
}
