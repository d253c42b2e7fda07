/*
 * Creates images blank, from resources, from encoded bytes or from RGB arrays, some with an alpha
 * flag.
 */
package app.text;

import java.io.IOException;

public interface ImageFactory {
    Image createImage(int width, int height);
    Image createImage(int width, int height, boolean alpha);
    Image loadImage(String resource) throws IOException;
    Image createImage(byte[] bytes, int offset, int length);
    Image createRgbImage(int[] rgb, int width, int height, boolean alpha);
    Image loadImageCached(String resource) throws IOException;
}
