package app.ui;

import app.text.Canvas2;

/**
 * Lightweight divider widget. Renders a line and can host
 * small TextBlock content as a label.
 *
 * <p>Key features:
 * <ul>
 *   <li>Orientation support for horizontal or vertical lines</li>
 *   <li>Optional inline {@link TextBlock} label</li>
 *   <li>Configurable padding and color</li>
 * </ul></p>
 */
public class ScrollBar extends Widget {

    private final boolean horizontal;
    private final int color;
    private final int padding;
    private final TextBlock content;

    /**
     * Create an unlabeled divider.
     *
     * @param horizontal true for horizontal orientation
     * @param color line color
     * @param padding inner padding in pixels
     */
    public ScrollBar(boolean horizontal, int color, int padding) {
        this(horizontal, color, padding, null);
    }

    /**
     * Create a divider with optional content.
     *
     * @param horizontal true for horizontal orientation
     * @param color line color
     * @param padding inner padding in pixels
     * @param content optional label content
     */
    public ScrollBar(boolean horizontal, int color, int padding, TextBlock content) {
        this.horizontal = horizontal;
        this.color = color;
        this.padding = padding;
        this.content = content;
        // Both the flex size and the preferred axis depend on this flag. getFlexSize tests the
        // same value.
        setFlags(horizontal ? 256 : 512);
    }

    /**
     * Return the preferred width for layout.
     *
     * @return fixed width or flex size
     */
    @Override
    public int getPreferredWidth() {
        return horizontal ? getFlexSize() : getFixedSize();
    }

    /**
     * Return the preferred height for layout.
     *
     * @return fixed height or flex size
     */
    @Override
    public int getPreferredHeight() {
        return horizontal ? getFixedSize() : getFlexSize();
    }

    /**
     * Flexible dimension in the along-axis direction.
     *
     * @return maximum size or 0 if not filling
     */
    public int getFlexSize() {
        // While the axis flag is set, the along-axis size asks for everything available.
        // onLayoutChanged then clamps it to the space given.
        return hasFlag(horizontal ? 256 : 512)
                ? java.lang.Integer.MAX_VALUE
                : 0;
    }

    /**
     * Fixed dimension in the cross-axis direction.
     *
     * @return cross-axis size based on content and padding
     */
    public int getFixedSize() {
        // Content extent across the line plus padding on both sides. Example: content height 12
        // with padding 4 gives 20.
        return (content == null ? 0 : (horizontal
                ? content.getHeight()
                : content.getWidth())) + padding * 2;
    }

    /**
     * Paint the divider line and optional block content.
     *
     * @param canvas drawing surface
     * @param offsetX x pixel offset
     * @param offsetY y pixel offset
     */
    @Override
    protected void paintContent(Canvas2 canvas, int offsetX, int offsetY) {
        canvas.setColor(color);
        int x1;
        int y1;
        int x2;
        int y2;

        if (horizontal) {
            x1 = padding;
            y2 = getHeight() / 2;
            x2 = getWidth() - padding;
            if (content != null) {
                content.paintContent(canvas, padding + offsetX, padding + offsetY);
                // The line start is pushed past the label by its content height plus a 4-pixel
                // gap.
                x1 += content.getContentHeight() + 4;
            }
            y1 = y2;
        } else {
            x1 = getWidth() / 2;
            y1 = padding;
            y2 = getHeight() - padding;
            if (content != null) {
                // The label is centred on the vertical line at the top. The line then starts 4
                // pixels below it.
                content.paint(canvas, x1 - content.getWidth() / 2 + offsetX, offsetY + padding);
                y1 += content.getHeight() + 4;
            }
            x2 = x1;
        }

        // The line is skipped when the label leaves it no length.
        if (x2 >= x1 && y2 >= y1) {
            canvas.drawLine(x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY);
        }
    }

    /**
     * Clamp the bar size to its preferred dimensions.
     *
     * @param width available width
     * @param height available height
     */
    @Override
    public void onLayoutChanged(int width, int height) {
        setSize(java.lang.Math.min(width, getPreferredWidth()),
                java.lang.Math.min(height, getPreferredHeight()));
    }
}
