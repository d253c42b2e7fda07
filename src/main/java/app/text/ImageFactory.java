package app.text;

/**
 * Source of every Image; CachedFont obtains it through AppContext to measure fonts.
 */
public interface ImageFactory {
    Image createImage(int width, int height);
    Image createImageAlpha(int width, int height, boolean alpha);
    Image loadImage(String resource);
    Image createImageFromBytes(byte[] bytes, int offset, int length);
    Image createImageFromRgb(int[] rgb, int width, int height, boolean alpha);
    Image loadImageCached(String resource);
}
