/*
 * A tabbed panel: a strip of Decoration items sits above a framed content area, and the owner
 * widget of the selected item becomes the panel's single child. Key presses with display index 3
 * or 4 and pointer hits on tabs or edge arrow buttons change selectedIndex, then call
 * selectCurrentItem and refreshSelection. selectCurrentItem goes through setBody, which swaps the
 * child, picks a scroll target and arrow mode, and notifies the listener. onIndexChanged eases
 * scrollOffset toward that target, and paintContent draws the frame, the tabs at the current
 * offset and the arrow buttons, clipped to the bar, before the superclass paints the child.
 */
package app.ui;

import app.input.KeyPress;
import app.input.MotionSample;
import app.text.Canvas2;
import app.text.Font;
import java.util.Vector;

/**
 * A horizontal menu bar that scrolls when items overflow the
 * available width.
 *
 * The bar holds a list of decorated menu items. One item is
 * selected; its body becomes the bar's child widget. When the
 * selection changes, items scroll toward the selected item.
 */
public class ScrollingMenuBar extends OutlinedPanel {
    /**
     * Gap in pixels after each tab. Painting, hit testing and setBody all step by paddedItemWidth
     * plus this value, so the three stay aligned.
     */
    private static final int STRID_SPACING = 4;
    /**
     * Rows and columns of the corner pattern in borderColors; drawItem's corner loop also reads
     * colors[0] to colors[ANGLE_SIZE - 1].
     */
    private static final int ANGLE_SIZE = 3;
    private Vector items = new Vector();
    /**
     * Pixel offset chosen by setBody, either zero or the negated scroll distance, so tabs shift
     * left to reveal later ones.
     */
    private int targetOffset;
    /**
     * Current offset in WidgetPainter fixed point, converted with fromFixedPoint before use as
     * pixels.
     */
    private int scrollOffset;
    private int selectedIndex;
    /**
     * Index of the tab under the pointer, or -1 after hitTest clears it.
     */
    private int hoveredIndex;
    private boolean showArrows;
    private int normalBackground;
    private int[][] normalBorderColors;
    private int[] normalStripColors;
    private int hoverBackground;
    private int[][] hoverBorderColors;
    private int[] hoverStripColors;
    private int selectedTextColor;
    private int normalTextColor;
    private int arrowSize;
    private WidgetVisitor listener;
    /**
     * Which scroll buttons are drawn and hit tested: 0 right only, 1 left only, 2 both, 3 none.
     */
    private int arrowMode;
    /**
     * Height of the tab strip; when zero, drawItem draws nothing and reports a width of 0.
     */
    private int stripHeight;
    private int gradientStart;
    private int gradientEnd;
    protected Font font;

    /**
     * Corner pattern used only for the selected tab; hovered and normal tabs use hoverBorderColors
     * and normalBorderColors.
     */
    private static final int[][] borderColors = {
            // Each row holds the corner pixels of one row of the angle;
            // 0xFFFFFF marks a pixel that is not drawn.
            {
                    0xFFFFFF, 0xFFFFFF, 0xFFFFFF,
            },
            {
                    0xFFFFFF, 0xFFFFFF, OutlinedPanel.outlineColors[0],
            },
            {
                    0xFFFFFF, OutlinedPanel.outlineColors[0], OutlinedPanel.outlineColors[1],
            },
    };

    protected ScrollingMenuBar() {
        super(0, 0, 0, 0);
    }

    /**
     * Make the selected item's body this widget's child.
     */
    private void selectCurrentItem() {
        // Needs a non-empty items list and an in-range selectedIndex, otherwise elementAt throws.
        setBody(((Decoration) items.elementAt(selectedIndex)).getOwner());
    }

    /**
     * Explicitly focus this widget's child widget, or its focus target
     * if it has one.
     */
    private void refreshSelection() {
        Widget child = getChild();
        if (child != null) {
            // The child's focus target, when it has one, takes focus instead of the child itself.
            Widget v = child.getFocusTarget();
            if (v != null) v.requestFocus();
            else child.requestFocus();
        }
    }

    /**
     * Draw a selectable item within the bar.
     *
     * @param canvas the canvas to draw on.
     * @param x item left.
     * @param y item top.
     * @param index index of the item to draw.
     */
    private void paintItem(Canvas2 canvas, int x, int y, int index) {
        Decoration item = (Decoration) items.elementAt(index);
        item.paint(canvas, x, y);
    }

    /**
     * Draw the overflow indicator for when there are more items to the
     * left or right of the selected item.
     *
     * @param canvas the canvas to draw on.
     * @param x item left.
     * @param y item bottom.
     * @param w width of the item.
     * @param right true for right side, showing more to the right.
     */
    private void drawArrow(Canvas2 canvas, int x, int y, int w, boolean right) {
        canvas.setColor(0xFF000000);
        // Places the arrow tip two pixels inside the outline on the chosen side, vertically half a
        // text line above the bottom and clear of the outline.
        x = (right) ? x + w - outlineWidth - 2 : x + outlineWidth + 2;
        y = y - font.getHeight() / 2 - outlineWidth;
        // Three vertical lines of heights 1, 3 and 5 that widen away from x, so the point faces
        // outward on each side.
        for (int i = 0; i < 3; ++i)
            canvas.drawLine((right) ? x - i : x + i, y + i, (right) ? x - i : x + i, y - i);
    }

    /**
     * Draw the left or right scroll button of the bar.
     *
     * @param canvas the canvas to draw on.
     * @param x bar left.
     * @param y bar top.
     * @param right true for right side, showing more to the right.
     */
    private void drawArrows(Canvas2 canvas, int x, int y, boolean right) {
        if (right) {
            // Right button's left edge; the button is arrowSize / 2 + 4 wide, so it ends two
            // pixels short of the bar's right edge.
            x += getWidth() - 2 - arrowSize / 2 - 2;
            drawArrowHead(canvas, x, y, right);
        } else drawArrowHead(canvas, x, y, right);
    }

    private void drawArrowHead(Canvas2 canvas, int x, int y, boolean right) {
        canvas.setColor(0xFFFFFFFF);
        // Fills and outlines the button box, then adds an inner border in the panel's second
        // outline color.
        canvas.fillRect(x, y, arrowSize / 2 + 4, arrowSize + 4);
        canvas.setColor(0xFF000000);
        canvas.drawRect(x, y, arrowSize / 2 + 4, arrowSize + 4);
        canvas.setColor(colors[1]);
        canvas.drawRect(x + 1, y + 1, arrowSize / 2 + 4 - 2, arrowSize + 4 - 2);
        canvas.setColor(0xFF2A4568);
        x += 2;
        y += 2 + arrowSize / 2;
        // Draws arrowSize / 2 - 1 lines growing from the tip; with arrowSize 10 that is four lines
        // of heights 1, 3, 5 and 7, pointing right when right is true and left otherwise.
        for (int i = 0; i < arrowSize / 2 - 1; ++i)
            canvas.drawLine((right) ? x + arrowSize / 2 - i : x + i, y + i, (right) ? x + arrowSize / 2 - i : x + i, y - i);
    }

    /**
     * Draw a selectable item within the bar as a tab.
     *
     * @param canvas the canvas to draw on.
     * @param x item left.
     * @param y item top.
     * @param index index of the item to draw.
     * @return width of the drawn item, including padding.
     */
    private int drawItem(Canvas2 canvas, int x, int y, int index) {
        int effectiveWidth = 0;
        if (stripHeight == 0) ;
        else {
            int w = paddedItemWidth(index);
            int[][] actualBorderColors;
            int[] actualStripColors;
            // Selected state wins over hover, so a hovered selected tab is still drawn as
            // selected.
            if (index == selectedIndex) {
                canvas.setColor(0xFFFFFFFF);
                actualBorderColors = borderColors;
                actualStripColors = colors;
            } else if (index == hoveredIndex) {
                canvas.setColor(hoverBackground);
                actualBorderColors = hoverBorderColors;
                actualStripColors = hoverStripColors;
            }
            else {
                canvas.setColor(normalBackground);
                actualBorderColors = normalBorderColors;
                actualStripColors = normalStripColors;
            }
            // Background below the outline band, then either a gradient over the top half for the
            // selected tab or a solid fill of the full strip height.
            canvas.fillRect(x, y + outlineWidth, w, stripHeight - outlineWidth);
            if (index == selectedIndex)
                WidgetPainter.fillVerticalGradient(canvas, gradientStart, gradientEnd, x + outlineWidth, y, w - outlineWidth * 2, stripHeight / 2);
            else canvas.fillRect(x + outlineWidth, y, w - outlineWidth * 2, stripHeight);
            // Saves the panel colors, because setOutlineColors swaps in the state's strip colors
            // so the colors[i] reads in the loop below use them; they are restored after the loop.
            int[] actualColors = colors;
            setOutlineColors(actualStripColors);
            for (int i = 0; i < ANGLE_SIZE; ++i) {
                for (int j = 0; j < ANGLE_SIZE; ++j) {
                    int actualColor = actualBorderColors[i][j];
                    if (actualColor != 0xFFFFFF) {
                        canvas.setColor(actualColor);
                        canvas.fillRect(x + j, y + i, 1, 1);
                        // Mirrors each corner pixel onto the tab's right edge at x + w - j.
                        canvas.fillRect(x + w - j, y + i, 1, 1);
                    }
                }
                canvas.setColor(colors[i]);
                int partialVert = y + outlineWidth;
                // Side lines of the selected tab stop fewer pixels short (3, 2, 1 for i = 0, 1, 2)
                // so they reach down into the content frame; other tabs stop ANGLE_SIZE + 1 short.
                int lessVert = (index == selectedIndex) ? (ANGLE_SIZE - i) : (ANGLE_SIZE + 1);
                canvas.drawLine(x + i, partialVert, x + i, partialVert + stripHeight - lessVert);
                canvas.drawLine(x + outlineWidth, y + i, x + w - outlineWidth, y + i);
                canvas.drawLine(x + w - i, partialVert, x + w - i, partialVert + stripHeight - lessVert);
            }
            if (index == selectedIndex) {
                canvas.setColor(0xFFFFFFFF);
                // Covers the frame's top outline under the selected tab, which paintContents drew
                // earlier, so the tab opens into the content area.
                canvas.fillRect(x + outlineWidth, y + stripHeight, w - outlineWidth * 2 + 1, outlineWidth);
            }
            setOutlineColors(actualColors);
            canvas.setColor((index == selectedIndex) ? 0xD4F2FF : 0xA9BAC2);
            // One-pixel highlight line just below the tab's top edge.
            canvas.fillRect(x + outlineWidth, y + 1, w - outlineWidth * 2, 1);
            int newColor = (index == selectedIndex) ? selectedTextColor : normalTextColor;
            font.setColor(newColor);
            canvas.setColor(newColor);
            // Centers the item inside the padded width; with a preferred width of 40, outlineWidth
            // 2 and no arrows, w is 48 and the item starts 4 pixels in.
            int centering = (w - itemWidth(index)) / 2;
            canvas.setFont(font);
            paintItem(canvas, x + centering, y + 4, index);
            // Arrows appear only on the selected tab: a left one unless it is the first item, a
            // right one unless it is the last.
            if (showArrows) {
                if (index > 0 && index == selectedIndex)
                    drawArrow(canvas, x, y + stripHeight, w, false);
                if (index + 1 < items.size() && index == selectedIndex)
                    drawArrow(canvas, x, y + stripHeight, w, true);
            }
            effectiveWidth = w;
        }
        return effectiveWidth;
    }

    private void paintContents(Canvas2 canvas, int x, int y) {
        // Fills the content area below the strip and draws one frame rectangle per outline ring
        // before the tabs, so tabs paint over the frame.
        canvas.setColor(colors[outlineWidth]);
        canvas.fillRect(x, y + stripHeight, getWidth(), getHeight() - stripHeight);
        for (int i = 0; i < outlineWidth; ++i) {
            canvas.setColor(colors[i]);
            canvas.drawRect(x + i, y + i + stripHeight, getWidth() - i * 2, getHeight() - stripHeight - i * 2);
        }
        // Tabs start at the scrolled pixel offset, and each step adds the drawn width plus
        // STRID_SPACING.
        int rx = x + WidgetPainter.fromFixedPoint(scrollOffset);
        for (int index = 0; index < items.size(); ++index) {
            int increment = drawItem(canvas, rx, y, index);
            rx += increment + STRID_SPACING;
        }
        switch (arrowMode) {
            case 0:
                drawArrows(canvas, x, y, true);
                break;
            case 1:
                drawArrows(canvas, x, y, false);
                break;
            case 2:
                drawArrows(canvas, x, y, true);
                drawArrows(canvas, x, y, false);
                break;
            default:
                // Nothing to do.
        }
    }

    private int paddedItemWidth(int index) {
        // Preferred width plus outline on both sides, spacing and 8 pixels of arrow room when
        // arrows are shown; for example 40 + 4 + 4 + 8 = 56.
        return ((Decoration) items.elementAt(index)).getPreferredSize() + OutlinedPanel.outlineWidth * 2 + STRID_SPACING + (showArrows ? 8 : 0);
    }

    private int itemWidth(int index) {
        return ((Decoration) items.elementAt(index)).getPreferredSize();
    }

    @Override
    public int getInnerHeight() {
        // The child area excludes the outline on both sides and the tab strip.
        return getHeight() - 2 * outlineWidth - stripHeight;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Widget getSelectedNode() {
        return ((Decoration) items.elementAt(selectedIndex)).getOwner();
    }

    @Override
    public int getEventIndex(KeyPress key) {
        int answer = super.getEventIndex(key);
        // Handled only when the superclass did not consume the key. Both step keys return -2 even
        // at the list's ends, so the key is consumed without a change.
        if (answer == -1)
            switch (key.getDisplayIndex()) {
                case 3:
                    if (selectedIndex > 0) {
                        --selectedIndex;
                        selectCurrentItem();
                        refreshSelection();
                    }
                    answer = -2;
                    break;
                case 4:
                    if (selectedIndex < items.size() - 1) {
                        ++selectedIndex;
                        selectCurrentItem();
                        refreshSelection();
                    }
                    answer = -2;
                    break;
                default:
                    answer = -1;
                    break;
            }
        return answer;
    }

    @Override
    protected int hitTestPrimary(MotionSample motion, int x, int y) {
        // Only the strip area is handled here; lower points return -1 and fall through.
        if (y >= stripHeight) ;
        else {
            if (motion.isMotionActive()) {
                // With a left button shown (modes 1 and 2), x below 4 + arrowSize / 2 is on that
                // button and steps left.
                if ((arrowMode != 1 && arrowMode != 2) || x >= 4 + arrowSize / 2) {
                    // With a right button shown (modes 0 and 2), x past the right button's left
                    // edge steps right.
                    if ((arrowMode != 0 && arrowMode != 2) || x <= getWidth() - 2 - arrowSize / 2 - 2) {
                        // The first tab whose right edge is at or beyond x is the hit; x past the
                        // last tab falls through to the hover pass.
                        int right = WidgetPainter.fromFixedPoint(scrollOffset);
                        for (int index = 0; index < items.size(); ++index) {
                            right += paddedItemWidth(index) + STRID_SPACING;
                            if (x <= right) {
                                if (index != selectedIndex) {
                                    selectedIndex = index;
                                    selectCurrentItem();
                                    refreshSelection();
                                }
                                // Reported as consumed even when the tab was already selected,
                                // without reselecting it.
                                return -2;
                            }
                        }
                    } else if (selectedIndex < items.size() - 1) {
                        ++selectedIndex;
                        selectCurrentItem();
                        refreshSelection();
                        return -2;
                    }
                } else if (selectedIndex > 0) {
                    --selectedIndex;
                    selectCurrentItem();
                    refreshSelection();
                    return -2;
                }
            }
            // No hover updates while moving or after a cancel.
            if (!motion.isActionMove() && !motion.isActionCancel()) {
                int right = WidgetPainter.fromFixedPoint(scrollOffset);
                for (int index = 0; index < items.size(); ++index) {
                    right += paddedItemWidth(index) + STRID_SPACING;
                    if (x <= right) {
                        hoveredIndex = index;
                        return -2;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public Widget getChild() {
        // The bar keeps at most one child, at position 0.
        return getChildCount() > 0 ? getChild(0) : null;
    }

    /**
     * Make the given body this bar's only child and scroll the bar
     * toward the selected item.
     *
     * @param body child to add.
     */
    protected void setBody(Widget body) {
        // Replaces any previous body so only the new one remains.
        removeAll();
        addChild(body);
        int w = 0;
        int left = 0;
        // left sums spans before the selection, and w is the total strip width minus the trailing
        // gap. For three tabs of padded width 56, w = 3 * 60 - 4 = 176, and selecting index 1
        // gives left 60 and center 88.
        for (int i = 0; i < items.size(); ++i) {
            if (i < getSelectedIndex()) left += paddedItemWidth(i) + STRID_SPACING;
            w += paddedItemWidth(i) + STRID_SPACING;
        }
        w -= STRID_SPACING;
        int center = (left + left + paddedItemWidth(getSelectedIndex())) / 2;
        // Everything fits, so no scrolling and no arrow buttons.
        if (w <= getWidth())
            // The whole bar fits, so there is no need for offset
            // scrolling.
        {
            targetOffset = 0;
            arrowMode = 3;
        } else {
            int max;
            // Centers the selected tab when possible. With bar width 100 and center 88: 138 < 176
            // and 38 > 0, so max is 38 and both buttons show. Near the start max clamps to 0 with
            // a right button only, and near the end to w - width with a left button only.
            if (center + getWidth() / 2 < w) {
                if (center - getWidth() / 2 > 0) {
                    max = center - getWidth() / 2;
                    arrowMode = 2;
                } else {
                    max = 0;
                    arrowMode = 0;
                }
            } else {
                max = w - getWidth();
                arrowMode = 1;
            }
            int base = 0;
            // targetOffset becomes -max once max lies inside some tab's span; the actual scroll
            // happens later, in onIndexChanged.
            for (int i = 0; i < items.size(); ++i) {
                int iw = paddedItemWidth(i);
                if (max >= base && max < base + iw + STRID_SPACING) {
                    targetOffset = -max;
                    break;
                }
                base += iw + STRID_SPACING;
            }
        }
        refresh();
        // The listener sees the new body after the bar has been refreshed.
        if (listener != null) listener.visit(body);
    }

    @Override
    protected void paintContent(Canvas2 canvas, int x, int y) {
        // Saves the caller's clip and restores it after drawing, so the child and later painting
        // are not limited to the bar. The +1 keeps the right and bottom frame lines that drawRect
        // places at x + width.
        int tx = canvas.getClipX();
        int ty = canvas.getClipY();
        int dx = canvas.getClipWidth();
        int dy = canvas.getClipHeight();
        canvas.clipRect(x, y, getWidth() + 1, getHeight() + 1);
        paintContents(canvas, x, y);
        canvas.setClip(tx, ty, dx, dy);
        super.paintContent(canvas, x, y);
    }

    @Override
    public int hitTest(MotionSample motion, int x, int y) {
        // Clears hover on every hit test, so a tab stays highlighted only while a later
        // hitTestPrimary call sets it again.
        hoveredIndex = -1;
        return super.hitTest(motion, x, y);
    }

    @Override
    public void onIndexChanged(int index) {
        super.onIndexChanged(index);
        // Repaints only while the eased fixed-point offset still differs from the target.
        int t = WidgetPainter.toFixedPoint(targetOffset);
        if (scrollOffset != t) {
            scrollOffset = WidgetPainter.easeToward(scrollOffset, t, index);
            refresh();
        }
    }

    @Override
    public void onLayoutChanged(int w, int h) {
        setSize(w, h);
        // Every item's body is laid out to the inner size, not just the selected one, so switching
        // tabs needs no new layout.
        for (int i = 0; i < items.size(); ++i) {
            ((Decoration) items.elementAt(i)).getOwner().onLayoutChanged(getInnerWidth(), getInnerHeight());
        }
    }

    @Override
    protected int getOffsetY() {
        // The child is placed below the strip and the top outline.
        return outlineWidth + stripHeight;
    }

    @Override
    public int getPriority() {
        return 750;
    }
}
