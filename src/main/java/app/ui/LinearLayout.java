package app.ui;

/**
 * Simple linear layout container that arranges children along a single axis.
 *
 * <p>Key features:
 * <ul>
 *   <li>Single-axis layout</li>
 *   <li>Automatic spacing between children</li>
 *   <li>Optional centering within the parent</li>
 *   <li>Optional stretching of children on insert and resize</li>
 * </ul></p>
 *
 * <p>When {@code vertical} is true, children are placed side by side along X;
 * otherwise they are stacked along Y.</p>
 */
public class LinearLayout extends WidgetContainer {
    private int alignment;
    private boolean relayoutOnChange = false;
    private boolean wrapFocus = false;
    /**
     * Set while this class resizes or moves children, so onChildBoundsChanged does not start a
     * nested layout.
     */
    private boolean layingOut = false;
    private final boolean vertical;
    private final int spacing;

    /**
     * Create a linear layout with explicit orientation and spacing.
     *
     * @param vertical true to place children along X, false to stack them along Y
     * @param spacing gap in pixels between children
     */
    public LinearLayout(boolean vertical, int spacing) {
        this.vertical = vertical;
        this.spacing = spacing;
    }

    /**
     * Perform layout of children along the configured axis, updating bounds.
     */
    private void layoutChildren() {
        layingOut = true;
        int width;
        int height;
        if (vertical) {
            height = 0;
            int offset = 0;
            for (int i = 0; i < getChildCount(); i++) {
                if (i != 0) {
                    offset += spacing;
                }
                Widget child = getChild(i);
                child.setX(offset);
                offset += child.getWidth();
                height = java.lang.Math.max(height, child.getBottom());
            }
            // Width includes one trailing spacing. Example: children 30 and 20 wide with spacing 5
            // end at offset 55, giving width 60.
            width = spacing + offset;
            // Alignment 1 centres the children within the parent's width.
            if (alignment == 1 && getParent() != null) {
                // Example: a parent 100 wide with width 60 shifts every child by 20 and reports
                // width 80. A negative shift leaves the children and the width as they are.
                int shift = (getParent().getWidth() - width) / 2;
                if (shift > 0) {
                    for (int j = 0; j < getChildCount(); j++) {
                        Widget child = getChild(j);
                        child.setX(child.getX() + shift);
                    }
                }
                width += java.lang.Math.max(shift, 0);
            }
        } else {
            // In the stacking branch no trailing spacing is added. Width is the farthest child
            // right edge.
            height = 0;
            width = 0;
            for (int j = 0; j < getChildCount(); j++) {
                if (j != 0) {
                    height += spacing;
                }
                Widget child = getChild(j);
                child.setY(height);
                height += child.getHeight();
                width = java.lang.Math.max(width, child.getRight());
            }
        }
        // Only the size changes here; the current position is kept.
        setBounds(getX(), getY(), width, height);
        layingOut = false;
    }

    /**
     * Stretch a child to the container's far edge on the cross axis.
     *
     * @param child child to resize
     */
    private void alignChild(Widget child) {
        layingOut = true;
        if (vertical) {
            child.setHeight(getHeight() - child.getY());
        } else {
            child.setWidth(getWidth() - child.getX());
        }
        layingOut = false;
    }

    @Override
    public boolean removeChildAt(int index) {
        boolean removed = false;
        if (super.removeChildAt(index)) {
            layoutChildren();
            removed = true;
        }
        return removed;
    }

    @Override
    public boolean insertChild(Widget child, int index) {
        boolean inserted = false;
        // Layout runs first so the container size is current. The inserted child is then stretched
        // and layout repeated, because the stretch can change the size.
        if (super.insertChild(child, index)) {
            layoutChildren();
            if (relayoutOnChange) {
                alignChild(child);
                layoutChildren();
            }
            inserted = true;
        }
        return inserted;
    }

    @Override
    protected int nextFocusIndex(int direction, int current) {
        int next = -1;
        // Wrapping needs at least one child, since the index is taken modulo the count. Direction
        // 1 steps back and 2 steps forward: with 3 children, index 0 going back gives 2. Other
        // directions give -1.
        if (wrapFocus) {
            int count = getChildCount();
            if (direction == 1) {
                next = (current + count - 1) % count;
            } else if (direction == 2) {
                next = (current + 1) % count;
            }
        } else {
            next = super.nextFocusIndex(direction, current);
        }
        return next;
    }

    /**
     * Toggle stretching children across the cross axis on insert and resize.
     *
     * @param relayoutOnChange true to stretch children
     */
    public void setRelayoutOnChange(boolean relayoutOnChange) {
        this.relayoutOnChange = relayoutOnChange;
    }

    @Override
    protected void onResized(int width, int height, int deltaX, int deltaY) {
        // Every child is stretched before the single layout pass, so the positions reflect the new
        // sizes.
        if (relayoutOnChange) {
            for (int i = 0; i < getChildCount(); i++) {
                alignChild(getChild(i));
            }
            layoutChildren();
        }
    }

    @Override
    protected void onChildBoundsChanged(Widget child) {
        if (!layingOut) {
            layoutChildren();
        }
    }

    /**
     * Set the alignment used when laying out children.
     *
     * @param alignment alignment mode
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
        layoutChildren();
    }
}
