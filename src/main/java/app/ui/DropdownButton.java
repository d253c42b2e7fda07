/*
 * An outlined panel holding at most one child widget (setChild removes all others) that fits its
 * own height to that child, up to the height given at construction. Each paint first recomputes
 * and sets the height, then fills the interior, draws the outline rings from the colour array and,
 * optionally, an arrow below the bottom edge, before the base class clips and paints the child.
 * Passing togglable as true makes maxHeight 0, which turns fitting off and keeps the current
 * height.
 */
package app.ui;

import app.text.Canvas2;

public class DropdownButton extends OutlinedPanel {

    private int arrowHeight = 13;
    private int arrowWidth = 15;
    private boolean showArrow = false;

    /**
     * Zero means the height is never fitted to the child.
     */
    private final int maxHeight;

    public DropdownButton(int x, int y, int width, int height, boolean togglable) {
        super(x, y, width, height);
        maxHeight = togglable ? 0 : height;
    }


    private void drawArrow(Canvas2 g, int offsetX, int offsetY) {
        offsetX += (getWidth() / 2);
        // The arrow hangs below the panel, centred horizontally; its top edge is the panel's
        // bottom.
        offsetY += getHeight();

        int y1 = offsetY + arrowHeight;
        int x0 = offsetX - (arrowWidth / 2);
        int y0 = y1 - arrowHeight;

        g.setColor(-1);
        g.fillRect(x0 + outlineWidth, y0 - outlineWidth, arrowWidth - outlineWidth * 2, outlineWidth);

        g.setColor(-1);
        // Filled triangle whose tip lies arrowHeight px below the panel bottom.
        g.fillTriangle(offsetX, y1, x0, y0, x0 + arrowWidth, y0);

        // Sides are drawn from colors[outlineWidth - 1] down to colors[0], matching the ring
        // colours of the outline.
        for (int i = outlineWidth - 1; i >= 0; i--) {
            g.setColor(colors[i]);
            g.drawLine(offsetX, y1 - i, x0 + i, y0 - i);
            g.drawLine(offsetX, y1 - i, x0 + arrowWidth - i, y0 - i);
        }
    }

    public static int innerWidthOf(int width) {
        return width - outlineWidth * 2;
    }

    public static int innerHeightOf(int height) {
        return height - outlineWidth * 2;
    }

    public int getInnerHeight() {
        return innerWidthOf(getHeight());
    }

    public int computeHeight() {
        int n;
        if (maxHeight != 0 && getChildCount() != 0) {
            Widget ptr = getChild(0);
            int avail = getInnerHeight();
            int child = ptr.getHeight();
            // A child taller than the inner area is shrunk to fit, and its height is read again
            // after the change.
            if (child > avail) {
                ptr.setHeight(avail);
                child = ptr.getHeight();
            }

            // Child height plus both outline bands, capped at maxHeight; a 40 px child with
            // outlineWidth 3 and maxHeight 30 gives min(46, 30) = 30.
            n = Math.min(child + outlineWidth * 2, maxHeight);
        } else {
            n = getHeight();
        }
        return n;
    }

    public void updateHeight() {
        setHeight(computeHeight());
    }

    public int getInnerWidth() {
        return innerHeightOf(getWidth());
    }

    public Widget getChild() {
        return (getChildCount() > 0) ? getChild(0) : null;
    }

    public void setChild(Widget child) {
        removeAll();
        addChild(child);
    }

    protected void paintContent(Canvas2 g, int offsetX, int offsetY) {
        // The height is refitted on every paint, so the outline below uses the current size.
        updateHeight();
        // colors[outlineWidth] is the fill; the lower indices are the rings from the outside in.
        g.setColor(colors[outlineWidth]);
        g.fillRect(offsetX, offsetY, getWidth(), getHeight());
        for (int i = 0; i < outlineWidth; i++) {
            g.setColor(colors[i]);
            g.drawRect(offsetX + i, offsetY + i, getWidth() - i * 2, getHeight() - i * 2);
        }

        if (showArrow) {
            drawArrow(g, offsetX, offsetY);
        }

        super.paintContent(g, offsetX, offsetY);
    }

    protected int getOffsetY() {
        // Child content starts below the outline bands only, not the wider inset used for x.
        return outlineWidth;
    }
}
