/*
 * Holds an ordered list of child widgets and routes focus, key events, pointer hits, painting and
 * scrolling queries through them. At most one child is tracked as focused, by focusIndex, with -1
 * meaning none; insertChild, removeChildAt and setFocusedChild keep that index on the same child
 * when indices shift. When the container is not focusable, as isFocusable reports here, bounds,
 * offset clamping and rectangle queries are answered by a child, with the child's coordinates
 * translated into this container's space. Subclasses that report focusable fall back to Widget's
 * behaviour. getOffsetX and getOffsetY let subclasses scroll their content, and painting and
 * hit-testing apply that offset.
 */
package app.ui;

import geometry.Rect2;
import app.input.KeyPress;
import app.input.MotionSample;
import app.text.Canvas2;

import java.util.Vector;

public abstract class WidgetContainer
        extends Widget {
    /**
     * Child widgets in index and paint order, held in a raw Vector that starts with 32 slots and
     * grows by 32; getChild casts each element back to Widget.
     */
    private final Vector children;

    /**
     * Index of the focused child in children, or -1 when no child holds focus.
     */
    private int focusIndex;

    public WidgetContainer() {
        children = new Vector(32, 32);

        focusIndex = -1;
    }

    public WidgetContainer(int n, int n2, int n3, int n4) {
        super(n, n2, n3, n4);

        children = new Vector(32, 32);

        focusIndex = -1;
    }

    /**
     * Steps from index n2 in direction n: 1 moves back, 2 moves forward, and any other direction
     * yields -1. A result outside the child range also becomes -1. Example with 3 children: (2, 2)
     * gives 3, which is out of range, so -1; (1, 2) gives 1.
     */
    protected int nextFocusIndex(int n, int n2) {
        int n3 = -1;
        if (n == 1) {
            n3 = n2 - 1;
        } else if (n == 2) {
            n3 = n2 + 1;
        }
        if (n3 < 0 || n3 >= getChildCount()) {
            n3 = -1;
        }
        return n3;
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    @Override
    public int getEventIndex(KeyPress event) {
        int childCount = getChildCount();
        int n = 0;
        while (n < childCount) {
            Widget child = getChild(n);
            if (child.canReceiveInput()) {
                int dx = child.getEventIndex(event);
                if (dx != -1) {
                    return dx;
                }
            }
            ++n;
        }
        return -1;
    }

    @Override
    public void fillBounds(Rect2 bounds) {
        if (isFocusable()) {
            super.fillBounds(bounds);
        } else {
            // The focused child's bounds are shifted by its position and by this container's
            // scroll offset to put them in this container's space; with no focused child, this
            // widget's own bounds are used.
            Widget focused = getFocusedChild();
            if (focused != null) {
                focused.fillBounds(bounds);
                bounds.left += focused.getX() + getOffsetX();
                bounds.top += focused.getY() + getOffsetY();
            } else {
                super.fillBounds(bounds);
            }
        }
    }

    /**
     * Detaches the child at index n and keeps focusIndex consistent: removing the focused child
     * clears focus, and removing an earlier child shifts the index down by one. Example: with
     * focusIndex 4, removing index 1 leaves focusIndex 3. Returns false when the child's parent is
     * not this container; an index outside the range throws from Vector.elementAt.
     */
    public boolean removeChildAt(int n) {
        boolean f = false;
        Widget child = getChild(n);
        if (child != null && child.parent == this) {
            if (n == this.focusIndex) {
                child.reset();
            }
            child.refresh();
            child.parent = null;
            child.refresh();
            this.children.removeElementAt(n);
            if (n == this.focusIndex) {
                this.focusIndex = -1;
            } else if (this.focusIndex != -1 && n < this.focusIndex) {
                --this.focusIndex;
            }
            invalidate();
            f = true;
        }
        return f;
    }

    @Override
    protected boolean clampOffset(int x, int y, int w, int h, int[] offsets, boolean apply, boolean paint) {
        boolean b = false;
        if (!isFocusable()) {
            int n2 = x - getOffsetX();
            int n3 = y - getOffsetY();
            int childCount = getChildCount();
            int x1 = Integer.MAX_VALUE;
            int n6 = Integer.MAX_VALUE;
            int n5 = Integer.MAX_VALUE;
            int n10 = -1;
            int n8 = 0;
            // Keep the child offset with the smallest squared length.
            while (n8 < childCount) {
                Widget child = getChild(n8);
                if (child.clampOffset(n2 - child.getX(), n3 - child.getY(), w, h, offsets, false, paint)) {
                    int n11 = offsets[0];
                    int n12 = offsets[1];
                    // Example: offsets (3, -4) give 25; a later child with (0, 5) also gives 25
                    // and does not replace it, because only a strictly smaller value wins.
                    int n13 = n11 * n11 + n12 * n12;
                    if (n13 < n5) {
                        n5 = n13;
                        x1 = n11;
                        n6 = n12;
                        n10 = n8;
                    }
                    // A zero offset cannot be beaten, so the scan stops early.
                    if (n13 == 0) {
                        break;
                    }
                }
                ++n8;
            }
            if (n10 != -1) {
                // Later probes may have overwritten the shared offsets array, so the winning
                // child's values are written back.
                offsets[0] = x1;
                offsets[1] = n6;
                if (apply) {
                    Widget child = getChild(n10);
                    child.clampOffset(n2 - child.getX(), n3 - child.getY(), w, h, offsets, apply, paint);
                }
                b = true;
            }
        } else {
            b = super.clampOffset(x, y, w, h, offsets, apply, paint);
        }
        return b;
    }

    @Override
    protected boolean queryRectChecked(int n, Rect2 rect, boolean b) {
        boolean f = false;
        if (!isFocusable()) {
            int n2 = this.focusIndex;
            if (n2 == -1) {
                n2 = this.initialFocusIndex(n);
            }
            while (n2 != -1) {
                Widget child = this.getChild(n2);
                if (child.queryRectChecked(n, rect, b)) {
                    if (rect != null) {
                        rect.left += child.getX();
                        rect.top += child.getY();
                    }
                    f = true;
                    break;
                }
                n2 = this.nextFocusIndex(n, n2);
            }
        } else {
            f = super.queryRectChecked(n, rect, b);
        }
        return f;
    }

    /**
     * Moves child here from any former parent and inserts it at index n. If the child's focus
     * target outranks the priority of the root's current focus target, this container takes focus
     * and the new child becomes the focused one. Otherwise the child is reset. Returns false for
     * null or for a child this container already owns.
     */
    public boolean insertChild(Widget child, int n) {
        boolean f = false;
        if (child != null && child.parent != this) {
            if (child.parent != null) {
                WidgetContainer parent = child.parent;
                child.parent.removeChild(child);
                parent.refresh();
            }
            int priority = this.getRoot().getFocusTarget().getPriority();
            f = false;
            if (child.getFocusTarget().getPriority() > priority) {
                f = true;
            }
            if (f) {
                // The overridden requestFocus calls setFocusedChild(null), which resets the
                // previously focused child and clears focusIndex before it is set to n below.
                this.requestFocus();
            } else {
                child.reset();
            }
            child.parent = this;
            this.children.insertElementAt(child, n);
            child.refresh();
            // Example: with focusIndex 2, inserting an unfocused child at 2 pushes the old focused
            // child to 3, so focusIndex becomes 3.
            if (f) {
                this.focusIndex = n;
            } else if (this.focusIndex != -1 && n <= this.focusIndex) {
                ++this.focusIndex;
            }
            this.invalidate();
            f = true;
        }
        return f;
    }

    @Override
    protected void paintContent(Canvas2 canvas2, int n, int n2) {
        int offsetX = getOffsetX();
        int offsetY = getOffsetY();
        if (offsetX != 0 || offsetY != 0) {
            canvas2.translate(offsetX, offsetY);
        }
        int childCount = this.getChildCount();
        int n3 = 0;
        while (n3 < childCount) {
            this.getChild(n3).paint(canvas2, n, n2);
            ++n3;
        }
        if (offsetX != 0 || offsetY != 0) {
            canvas2.translate(-offsetX, -offsetY);
        }
    }

    /**
     * Removes from the end, so the removed index is never below focusIndex and no remaining index
     * shifts. Returns true only if at least one child existed.
     */
    public final boolean removeAll() {
        boolean b = false;
        if (this.hasChildren()) {
            b = true;
            while (this.hasChildren()) {
                this.removeChildAt(this.getChildCount() - 1);
            }
        }
        return b;
    }

    public boolean dropChildAt(int n) {
        return this.removeChildAt(n);
    }

    public final boolean addChild(Widget widget) {
        return this.insertChild(widget, this.getChildCount());
    }

    @Override
    public int hitTest(MotionSample motionSample, int n, int n2) {
        int hitTest = -1;
        // Hit-testing happens only when hasFocus() is true. The order is own primary test, then the
        // focused child, then the secondary test.
        if (hasFocus()) {
            int n3 = n - this.getX();
            int n4 = n2 - this.getY();
            if (this.containsPoint(n3, n4)) {
                hitTest = hitTestPrimary(motionSample, n3, n4);
                if (hitTest != -1) {
                    return hitTest;
                }
                // Coordinates passed to the focused child have the scroll offset subtracted; the
                // secondary test adds it back, so it sees the same container-local point as the
                // primary test.
                int n5 = n3 - this.getOffsetX();
                int n6 = n4 - this.getOffsetY();
                if (this.focusIndex != -1) {
                    Widget hitTestable = this.getChild(this.focusIndex);
                    if (hitTestable.hasFocus()) {
                        hitTest = hitTestable.hitTest(motionSample, n5, n6);
                        if (hitTest != -1) {
                            return hitTest;
                        }
                    }
                }
                hitTest = this.hitTestSecondary(motionSample, n5 + this.getOffsetX(), n6 + this.getOffsetY());
            }
        }
        return hitTest;
    }

    /**
     * An index outside 0 to getChildCount()-1 throws ArrayIndexOutOfBoundsException from
     * Vector.elementAt.
     */
    public final Widget getChild(int n) {
        return (Widget) this.children.elementAt(n);
    }

    public final boolean hasChildren() {
        return this.getChildCount() != 0;
    }

    protected void onChildBoundsChanged(Widget widget) {
    }

    /**
     * Looks up the index and delegates to removeChildAt, so the focus bookkeeping lives in one
     * place.
     */
    public final boolean removeChild(Widget widget) {
        boolean b = false;
        if (widget != null && widget.parent == this) {
            int indexOf = this.indexOfChild(widget);
            if (indexOf != -1) {
                b = this.removeChildAt(indexOf);
            }
        }
        return b;
    }

    public final int getChildCount() {
        return this.children.size();
    }

    public final int indexOfChild(Widget widget) {
        return this.children.indexOf(widget);
    }

    @Override
    public void onIndexChanged(int n) {
        int childCount = this.getChildCount();
        int n2 = 0;
        while (n2 < childCount) {
            this.getChild(n2).onIndexChanged(n);
            ++n2;
        }
    }

    /**
     * Picks the starting child for a walk in direction n: the last child for directions 1 and 3,
     * otherwise the first, and -1 when there are no children. Example: with 5 children, direction
     * 1 gives 4.
     */
    protected int initialFocusIndex(int n) {
        int n2 = this.getChildCount();
        if (n2 > 0) {
            int n3 = 0;
            if (n == 1 || n == 3) {
                n3 = n2 - 1;
            }
            return n3;
        }
        return -1;
    }

    /**
     * Vector.lastElement throws NoSuchElementException when there are no children.
     */
    public final Widget getLastChild() {
        return (Widget) this.children.lastElement();
    }

    public final boolean ownsChild(Widget widget) {
        return widget != null && widget.parent == this;
    }

    /**
     * Scroll offset of the content in this container's space. It is zero here, and subclasses
     * override it to scroll; paintContent translates by it and hitTest subtracts it.
     */
    protected int getOffsetX() {
        return 0;
    }

    protected int getOffsetY() {
        return 0;
    }

    /**
     * Makes this widget focused through Widget.requestFocus and moves focusIndex to the widget's
     * index. The new child gets onStateChanged(true), and the previously focused child is reset.
     * Passing null or a widget that is not a child leaves no child focused; passing the already
     * focused child changes nothing beyond the super call.
     */
    void setFocusedChild(Widget widget) {
        super.requestFocus();
        int indexOfChild = this.indexOfChild(widget);
        if (indexOfChild != this.focusIndex) {
            if (indexOfChild != -1) {
                widget.onStateChanged(true);
            }
            if (this.focusIndex != -1) {
                this.getChild(this.focusIndex).reset();
                this.focusIndex = -1;
            }
            this.focusIndex = indexOfChild;
        }
    }

    @Override
    public void requestFocus() {
        this.setFocusedChild(null);
    }

    @Override
    void reset()
    {
        // The focused child is reset as well, so clearing focus here cascades down the focused
        // chain.
        super.reset();
        if (this.focusIndex != -1)
        {
            getChild(this.focusIndex).reset();
            this.focusIndex = -1;
        }
    }

    public Widget getFocusedChild()
    {
        if (this.focusIndex != -1) {
            return getChild(this.focusIndex);
        }
        return null;
    }

    @Override
    public final Widget getFocusTarget() {
        // Returns null unless hasFocus() is true; otherwise the deepest focused descendant, or this
        // container.
        Widget widget = null;
        if (this.hasFocus()) {
            Widget focusedChild = this.getFocusedChild();
            if (focusedChild != null) {
                widget = focusedChild.getFocusTarget();
            } else {
                widget = this;
            }
        }
        return widget;
    }

    @Override
    public int getPriority() {
        int n;
        if (this.isFocusable()) {
            n = super.getPriority();
        } else {
            n = 500;
        }
        return n;
    }
}
