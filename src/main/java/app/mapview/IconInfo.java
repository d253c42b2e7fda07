package app.mapview;

import app.text.Image;

/**
 * An icon of a text cell: the image drawn beside the text, or the resource path and size that
 * the icon is loaded from.
 */
public class IconInfo {
    public Image image;
    public String path;
    public int size;
}
