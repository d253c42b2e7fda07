/*
 * A scroll view that stacks its children top to bottom at x = padding2, each one gap px below the
 * bottom of the one before. Inserting, removing or resizing a child shifts the children after it
 * to keep that chain, with relayingOut set so those moves do not trigger onChildBoundsChanged
 * again. Key events and scrolls take a snapshot of the viewport distances first; if they move
 * focus to a different child, adjustScroll uses the snapshot to restore the old distance to the
 * top or bottom of the world. Focus follows a removal, and a newly inserted child in view can take
 * focus on its own.
 */
package app.ui;

import app.input.KeyPress;
import app.text.Canvas2;
import viewport.Viewport;

public class ListContainer extends ScrollView {

    /**
     * Set while this class moves children itself, so onChildBoundsChanged does not lay them out a
     * second time.
     */
    private boolean relayingOut;
    /**
     * Left inset of every child, also taken off each side of the visible width.
     */
    private int padding2 = 1;
    /**
     * Vertical space between one child's bottom and the next child's top.
     */
    private int gap = 1;
    private int backgroundColor = 0xffffffff;
    private int borderColor;
    private boolean hasBorder;
    private int textColor = 0xff000000;
    private boolean opaque;

    public ListContainer(int x, int y, int width, int height, boolean vertical) {
        super(x, y, width, height, vertical);
    }

    /** Fill of the whole area, drawn when the container is opaque. */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /** Outline drawn around the area. */
    public void setBorderColor(int color) {
        this.borderColor = color;
        this.hasBorder = true;
    }

    /** Color the canvas is left with for the rows drawn in the container. */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    @Override
    protected void paintContent(Canvas2 canvas, int tx, int ty) {
        if (opaque) {
            canvas.setColor(backgroundColor);
            canvas.setClip(tx, ty, getWidth(), getHeight());
        }
        canvas.setColor(textColor);
        super.paintContent(canvas, tx, ty);
        if (hasBorder) {
            canvas.setColor(borderColor);
            canvas.fillRect(tx, ty, getWidth() - 1, getHeight() - 1);
        }
    }

    private void updateFocusBounds() {
        // Skipped when the container itself is the focus target, so only a focused child's bounds
        // are updated.
        Widget focusedChild = getFocusTarget();
        if (focusedChild != null && focusedChild != this) {
            updateChildBounds(focusedChild);
        }
    }

    private int[] snapshotScroll() {
        Viewport viewport = getViewport();
        // Three values: the space from the view bottom to the world bottom, the space from the
        // world top to the view top, and the view top itself.
        return new int[]{
                viewport.getWorldBounds().getBottom() - viewport.getViewBounds().getBottom(),
                viewport.getViewBounds().getTop() - viewport.getWorldBounds().getTop(),
                viewport.getViewBounds().getTop()
        };
    }

    private void relayoutFrom(int index, boolean horizontalOnly, boolean verticalOnly) {
        relayingOut = true;

        Widget first = getChild(index);
        // horizontalOnly also pulls the first child back to padding2.
        if (horizontalOnly) {
            first.setX(padding2);
        }

        int y;
        for (int i = index + 1; i < getChildCount(); i = y) {
            y = i + 1;
            Widget child = getChild(i);
            Widget prevChild = getChild(i - 1);

            int x;
            if (verticalOnly) {
                x = prevChild.getBottom() + gap;
            } else {
                x = child.getY();
            }

            int z;
            if (horizontalOnly) {
                z = padding2;
            } else {
                z = child.getX();
            }

            // Each child after index goes gap px below its predecessor's new bottom and keeps its
            // own size; with gap 1 and a predecessor ending at 40, it moves to y 41.
            child.setBounds(padding2, prevChild.getBottom() + gap, child.getWidth(), child.getHeight());
        }

        relayingOut = false;
    }

    private void adjustScroll(boolean hasFocusedChild, int childOffset, int[] out) {
        Viewport viewport = getViewport();
        int d1 = out[0];
        int d2 = out[1];
        int originalScroll = out[2];
        Widget focusedChild = getFocusTarget();

        if (hasFocusedChild && focusedChild != null) {
            // Focus moved upward if the new focused child sits higher than the old one did.
            boolean scrolledUp = focusedChild.getOffsetYTo(this) < childOffset;
            int viewHeight = viewport.getViewBounds().getHeight();

            // Moving up keeps the old distance to the world bottom; moving down keeps the old
            // distance to the world top, so with a world top of 0 and d2 of 120, moving down
            // targets y 120.
            int targetY = scrolledUp
                    ? viewport.getWorldBounds().getBottom() - d1 - viewHeight
                    : viewport.getWorldBounds().getTop() + d2;

            // Clamped so the view stays inside the world, between the world top and the world
            // bottom minus the view height.
            targetY = Math.max(Math.min(targetY, viewport.getWorldBounds().getBottom() - viewHeight), viewport.getWorldBounds().getTop());

            viewport.ensureVisible(viewport.getViewBounds().getLeft(), targetY, viewport.getViewBounds().getWidth(), viewport.getViewBounds().getHeight());
            // The pixel change from the snapshot top is passed through toFixed before being added
            // to the scroll value.
            setScrollY(getScrollY() + toFixed(targetY - originalScroll));

            if (focusedChild != null) {
                updateChildBounds(focusedChild);
            }
        }
    }

    private void autoSelect(Widget newChild) {
        // Only when this container has focus, no child is focused and the new child is inside the
        // viewport.
        if (hasFocus() && getFocusTarget() == null && isChildInViewport(newChild)) {
            tryFocus(newChild);
        }
    }

    public int getVisibleWidth() {
        // Padding is taken off both sides.
        return super.getVisibleWidth() - padding2 * 2;
    }

    public void focusFirstFocusable() {
        for (int i = 0; i < getChildCount(); i++) {
            Widget child = getChild(i);
            if (child.isFocusable()) {
                tryFocus(child);
                return;
            }
        }
    }

    public void shrinkToFit() {
        // Never grows: the height becomes the last child's bottom plus one gap only when that is
        // smaller; needs at least one child.
        if (getLastChild().getBottom() + gap < getHeight()) {
            setHeight(getLastChild().getBottom() + gap);
        }
    }

    public int getEventIndex(KeyPress event) {
        boolean hasFocusedChild = false;
        int childOffset = 0;
        Widget focusTarget = getFocusTarget();
        // Focus and its offset are captured before the base class handles the key, so a focus
        // change can be detected afterwards.
        if (focusTarget != null) {
            hasFocusedChild = true;
            childOffset = focusTarget.getOffsetYTo(this);
        }

        int[] out = snapshotScroll();
        int result = super.getEventIndex(event);
        // The scroll is corrected only when the key moved focus to another widget.
        if (focusTarget != getFocusTarget()) {
            adjustScroll(hasFocusedChild, childOffset, out);
        }

        return result;
    }

    public void addChild(Widget child, boolean keepX) {
        // keepX restores the x the child had before super.addChild.
        int xPos = child.getX();
        super.addChild(child);
        if (keepX) {
            child.setX(xPos);
        }
    }

    public boolean insertChild(Widget child, int index) {
        // The index may equal the child count, which appends.
        if (index < 0 || index > getChildCount()) {
            throw new IndexOutOfBoundsException();
        }
        // A child that is already owned is refused with false, and nothing moves.
        if (ownsChild(child)) {
            return false;
        } else {
            if (index > 0) {
                // The new child goes gap px below its predecessor, or at y 0 when it is first.
                child.setY(getChild(index - 1).getBottom() + gap);
            } else {
                child.setY(0);
            }
            child.setX(padding2);
            // When inserting before existing children, the child now at index is pushed below the
            // new one and relayoutFrom moves the rest of the chain, all before the new child is
            // actually added.
            if (index < getChildCount()) {
                getChild(index).setY(child.getBottom() + gap);
                relayoutFrom(index, true, false);
            }
            updateFocusBounds();
            super.insertChild(child, index);
            autoSelect(child);
            return true;
        }
    }

    public boolean removeChildAt(int index) {
        Widget child = getChild(index);
        if (index >= 0) {
            relayingOut = true;

            // Every child from index on, the removed one included, moves up by the removed height
            // plus one gap; a 30 px child with gap 1 lifts the rest by 31.
            for (int i = index; i < getChildCount(); i++) {
                Widget ch = getChild(i);
                ch.setY(ch.getY() - (child.getHeight() + gap));
            }

            relayingOut = false;
            // Both focus references are read before removal, so they describe the state before the
            // child goes.
            Widget focusedChild = getFocusedChild();
            Widget focusTarget = getFocusTarget();
            super.removeChildAt(index);
            if (focusedChild == child) {
                if (hasChildren()) {
                    // Focus passes to the child now at the same index, or to the new last child
                    // when the last one was removed.
                    tryFocus(getChild(Math.min(index, getChildCount() - 1)));
                }
            } else if (focusTarget != null && focusTarget != this) {
                updateChildBounds(focusTarget);
            }

            return true;
        } else {
            return false;
        }
    }

    protected void onChildBoundsChanged(Widget child) {
        // For bounds changes started elsewhere, the next child is moved if it is not already gap
        // px below the changed one's bottom.
        if (!relayingOut) {
            int index = indexOfChild(child);
            // The last child has no follower to move.
            if (index < getChildCount() - 1) {
                Widget afterChild = getChild(index + 1);
                int newGap = child.getBottom() + gap;
                int offset = newGap - afterChild.getY();
                // The chain is rebuilt from the changed child only if its follower is not already
                // gap px below it.
                if (offset != 0) {
                    relayoutFrom(index, false, true);
                }
            }

            // The focused child's bounds and the base notification are refreshed only for changes
            // started outside this class.
            updateFocusBounds();
            super.onChildBoundsChanged(child);
        }
    }

    protected boolean scrollBy(int dx, int dy) {
        boolean hasFocusedChild = false;
        int childOffset = 0;
        Widget focusTarget = getFocusTarget();
        if (focusTarget != null) {
            hasFocusedChild = true;
            childOffset = focusTarget.getOffsetYTo(this);
        }

        int[] out = snapshotScroll();
        boolean didScroll = super.scrollBy(dx, dy);
        // Same focus-change check as in getEventIndex, this time around the base scroll.
        if (focusTarget != getFocusTarget()) {
            adjustScroll(hasFocusedChild, childOffset, out);
        }

        return didScroll;
    }

    public boolean tryFocus(Widget child) {
        updateChildBounds(child);
        // Bounds are updated first, so the child is positioned even if it refuses focus; on
        // refusal the viewport is pulled back inside its bounds.
        if (child.focusIfAble()) {
            return true;
        } else {
            ensureViewportInBounds();
            return false;
        }
    }
}
