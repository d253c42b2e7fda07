/*
 * Base for panels drawn with nested outline rings: colors holds one entry per ring plus one for
 * the fill, and outlineWidth is the ring count taken from the default table. Subclasses supply the
 * inner height and the single child. Painting clips children to the inner rectangle at the x and y
 * offsets and restores the caller's clip afterwards.
 */
package app.ui;

import app.text.Canvas2;

public abstract class OutlinedPanel extends WidgetContainer {

    protected int[] colors;

    public static final int[] outlineColors = new int[]{
            0xFF2A4568,
            0xFFB5D5F9,
            0x00C5F5FF,
            0xFFFFFFFF
    };

    /**
     * Four default colours give 3 rings; subclasses such as DropdownButton use the last entry as
     * the fill.
     */
    protected static final int outlineWidth = outlineColors.length - 1;
    protected static final int insetSize = outlineWidth + 2;
    protected static final int borderSize = outlineWidth;

    public OutlinedPanel(int x, int y, int width, int height) {
        super(x, y, width, height);
        setOutlineColors(outlineColors);
    }

    public abstract int getInnerHeight();

    public int getInnerWidth() {
        return getWidth() - borderSize - insetSize;
    }

    public abstract Widget getChild();

    public void setOutlineColors(int[] colors) {
        // The length must match the default so every ring index and the fill exist; the array is
        // kept by reference.
        if (colors.length != outlineColors.length) {
            throw new IllegalArgumentException("Number of outline colors should be equal to " + outlineColors.length);
        }
        this.colors = colors;
    }

    protected void paintContent(Canvas2 g, int offsetX, int offsetY) {
        // The caller's clip is saved because clipRect narrows it, and it is restored once the
        // children are painted.
        int x = g.getClipX();
        int y = g.getClipY();
        int w = g.getClipWidth();
        int h = g.getClipHeight();
        g.clipRect(offsetX + getOffsetX(), offsetY + getOffsetY(), getInnerWidth(), getInnerHeight());
        super.paintContent(g, offsetX, offsetY);
        g.setClip(x, y, w, h);
    }

    protected int getOffsetX() {
        return insetSize;
    }
}
