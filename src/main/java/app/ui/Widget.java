/*
 * Base for drawable elements placed relative to a parent container, with bounds, visibility,
 * flags, focus and dirty-area tracking. Each bounds setter compares before assigning and sends
 * real changes to onBoundsChanged, which marks the old and new areas dirty, runs onResized and
 * tells the parent. markDirty and invalidate climb the parent chain, so dirty areas collect in
 * root coordinates in the root's dirtyRect until takeDirtyRect hands them out and clears them. A
 * widget is focused when its parent reports it as the focused child, and a widget with no parent
 * counts as focused.
 */
package app.ui;

import app.input.KeyPress;
import app.input.MotionSample;
import app.text.Canvas2;
import geometry.Bounds;
import geometry.Rect2;

public abstract class Widget {
    private Rect2 dirtyRect; 
    protected WidgetContainer parent;
    private boolean needsRedraw, visible;
    private int x, y, width, height;
    private int flags;
    
    /**
     * Starts visible and needing a redraw, with zero bounds.
     */
    public Widget() { this.visible = true; this.needsRedraw = true; }
    
    public Widget(int x, int y, int width, int height) {
        this.visible = true; this.needsRedraw = true;
        this.x = x; this.y = y; this.width = width; this.height = height;
    }
    
    public final boolean focusIfAble() {
        if(isFocusable()) { requestFocus(); return true; }
        return false;
    }
    
    protected boolean isMovable() { return false; }
    
    public int getPreferredWidth() { return width; }
    
    public int getPreferredHeight() { return height; }
    
    public void invalidate() {
        // Only the root records the redraw request; children forward it upward.
        if(this.parent != null) 
            this.parent.invalidate(); 
        else
            this.needsRedraw = true;
    }
    
    public final int getFlags() { return this.flags; }
    
    public int getEventIndex(KeyPress event) { return -1; }
    
    public final int getIndexAt(MotionSample dragEvent) { 
        return hitTest(dragEvent, dragEvent.getX(), dragEvent.getY()); 
    }
    
    protected int hitTestPrimary(MotionSample dragEvent, int x, int y) { return -1; }
    
    public void markDirty(int x, int y, int width, int height) {
        // Moves the area into the parent's space by adding this widget's position and the parent's
        // offset: local x 2 in a child at x 10 whose parent offset is -5 becomes 7.
        if(this.parent != null)
            this.parent.markDirty(x + this.x + this.parent.getOffsetX(), 
                                y + this.y + this.parent.getOffsetY(), width, height);
        else if(this.dirtyRect != null)
            this.dirtyRect.union(x, y, width, height);
        else
            this.dirtyRect = new Rect2(x, y, width, height);
    }
    
    public void fillBounds(Rect2 bounds) {
        bounds.left = 0; bounds.top = 0;
        bounds.width = getWidth(); bounds.height = getHeight();
    }

    public final void paint(Canvas2 c, int x, int y) {
        // x and y arrive in the parent's space; adding the widget's own position gives
        // paintContent canvas coordinates.
        x += this.x; y += this.y;
        if(visible && isInClip(c, x, y)) paintContent(c, x, y);
    }
    
    protected void onStateChanged(boolean pressed) {
        refresh();
    }
    
    // Stores in newXY how far the given span lies outside this widget's area
    protected boolean clampOffset(int x, int y, int x2, int y2, int[] newXY, boolean focus, boolean inBounds) {
        // A widget that is not focusable never succeeds. Width 100 and x 130 with span 0 gives 30;
        // x -20 with span 5 gives 15. With inBounds false, any focusable widget succeeds.
        if(isFocusable()) {
            int width = getWidth(), height = getHeight();
            x2 = (x + x2) < 0? -(x + x2):((x > width)? x - width:0);
            y2 = (y + y2) < 0? -(y + y2):((y > height)? y - height:0);
            newXY[0] = x2; newXY[1] = y2;
            if((x2 == 0 && y2 == 0) || !inBounds) {
                if(focus) requestFocus();
                return true;
            }
        }
        return false;
    }
    
    public final boolean queryRect(int direction, Rect2 dst) { 
        return queryRectChecked(direction, dst, false); 
    }
    
    protected boolean queryRectChecked(int direction, Rect2 dst, boolean checkOnly) {
        // A focused or unfocusable widget offers no rectangle; dst, when given, receives the
        // widget's own local bounds.
        if(hasFocus() || !isFocusable()) return false;
        if(dst != null) {
            dst.left = 0; dst.top = 0;
            dst.width = getWidth(); dst.height = getHeight();
        } 
        // takeFocus passes checkOnly true and so moves focus here; queryRect leaves focus
        // unchanged.
        if(checkOnly) focusIfAble();
        return true;
    }
    
    protected int hitTestSecondary(MotionSample dragEvent, int x, int y) { return -1; }
    
    public final void setPosition(int x, int y) {
        // Handlers get the previous position with the current size, while setSize passes the
        // current position with the previous size; each setter skips the hook when nothing
        // changes.
        if(this.x != x || this.y != y) {
            int x0 = this.x, y0 = this.y; 
            this.x = x; this.y = y;
            onBoundsChanged(x0, y0, this.width, this.height);
        }
    }
    
    public final void setBounds(int x, int y, int width, int height) {
        if(this.x != x || this.y != y || this.width != width || this.height != height)
        {
            int x0 = this.x, y0 = this.y, w0 = this.width, h0 = this.height; 
            this.x = x; this.y = y; this.width = width; this.height = height;
            onBoundsChanged(x0, y0, w0, h0);
        }
    }
    
    protected abstract void paintContent(Canvas2 c, int x, int y);
    
    /**
     * Only a widget for which hasFocus() holds tests hits. The point is made local before the
     * bounds check. Primary hits win over secondary ones, and -1 means no hit.
     */
    public int hitTest(MotionSample dragEvent, int x, int y) {
        if(hasFocus()) {
            x -= getX(); y -= getY();
            if(containsPoint(x, y)) {
                int idx = hitTestPrimary(dragEvent, x, y);
                if(idx != -1) return idx;
                idx = hitTestSecondary(dragEvent, x, y);
                if(idx != -1) return idx;
            }
        }
        return -1;
    }

    public final void setSize(int width, int height) {
        if(this.width != width || this.height != height) {
            int w0 = this.width, h0 = this.height;
            this.width = width; this.height = height;
            onBoundsChanged(this.x, this.y, w0, h0);
        }
    }

    /**
     * Both the old area (shifted by the move, e.g. -20 when x went from 10 to 30) and the new area
     * are marked dirty before onResized runs. The parent's onChildBoundsChanged is called on every
     * bounds change.
     */
    protected void onBoundsChanged(int prevX, int prevY, int prevWidth, int prevHeight) {
        markDirty(prevX - this.x, prevY - this.y, prevWidth, prevHeight);
        markDirty(0, 0, this.width, this.height);
        onResized(prevX, prevY, prevWidth, prevHeight);
        if(this.parent != null) this.parent.onChildBoundsChanged(this);
    }
    
    public void setVisible(boolean v) {
        if(this.visible != v) { this.visible = v; refresh(); }
    }
    
    protected final boolean isInClip(Canvas2 c, int x, int y) {
        int clipV = c.getClipY();
        // Overlap test on each axis with exclusive ends: with clip y 0 and height 100, a widget
        // whose top is at 100 is skipped.
        if(clipV >= y + getHeight() || y >= (clipV + c.getClipHeight())) return false;
        clipV = c.getClipX();
        return clipV < (x + getWidth()) && x < (clipV + c.getClipWidth());
    }
    
    public void onIndexChanged(int index) {}
    
    protected void onResized(int prevX, int prevY, int prevWidth, int prevHeight) {}
    
    public final boolean containsPoint(int x, int y) {
        // Local coordinates; the right and bottom edges count as outside.
        return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
    }
    
    public final boolean canShiftTo(int x, int y) {
        // With a zero span, a focusable widget succeeds and takes focus only when 0 ≤ x ≤ width
        // and 0 ≤ y ≤ height.
        return clampOffset(x, y, 0, 0, new int[] { 0, 0 }, true, true);
    }

    protected boolean isAreaVisible(int x, int y, int width, int height) {
        // Each ancestor moves the area into its own parent's space; the root accepts any area.
        return (this.parent == null)? 
                true:this.parent.isAreaVisible(x + this.x + this.parent.getOffsetX(), 
                                             y + this.y + this.parent.getOffsetY(), width, height);
    }
    
    public final void setX(int x) {
        if(this.x != x) 
        { 
            int x0 = this.x; this.x = x;
            onBoundsChanged(x0, this.y, this.width, this.height);
        }
    }
    
    public void onLayoutChanged(int width, int height) {}

    public final boolean moveWithinBounds(int x, int y, int dx, int dy) {
        // inBounds false makes any focusable widget succeed and take focus whatever the offsets.
        return clampOffset(x, y, dx, dy, new int[] { 0, 0 }, true, false);
    }

    public final void setY(int y) {
        if(this.y != y) { int y0 = this.y; this.y = y; 
            onBoundsChanged(this.x, y0, this.width, this.height);
        }
    }
    
    public int getOffsetXTo(Widget child) {
        // child must be this widget or one of its ancestors: the walk climbs parents and throws
        // NullPointerException past the root. A widget at x 5 in a container at x 20, with all
        // offsets 0, gives 25 to the root.
        return (child == this)? 0:(this.parent.getOffsetXTo(child) + this.x + this.parent.getOffsetX());
    }

    public void requestFocus() {
        // A widget with no parent has no one to ask, so the call does nothing.
        if(this.parent != null) this.parent.setFocusedChild(this); 
    }

    public final void setWidth(int width) {
        if(this.width != width) { int w0 = this.width; this.width = width; 
            onBoundsChanged(this.x, this.y, w0, this.height);
        }
    }

    public int getOffsetYTo(Widget child) {
        return (child == this)? 0:(this.parent.getOffsetYTo(child) + this.y + this.parent.getOffsetY());
    }
    
    /**
     * Runs the unpressed state hook, which by default only repaints.
     */
    void reset() { onStateChanged(false); }

    public final void setHeight(int height) {
        if(this.height != height) { int h0 = this.height; this.height = height; 
            onBoundsChanged(this.x, y, this.width, h0);
        }
    }

    public final boolean takeFocus(int direction) { 
        return queryRectChecked(direction, null, true); 
    }
    
    public Widget getFocusTarget() { return hasFocus()? this:null; }
    
    public final void setFlags(int flags) { 
        // Flags are replaced whole, and the root is asked to redraw.
        this.flags = flags; invalidate(); 
    }
    
    public int getPriority() { return isFocusable()? 1000:0; }
    
    public final boolean hasFlag(int flag) { return (this.flags & flag) != 0; }
    
    public boolean isFocusable() { return false; }
    
    public final void refresh() { markDirty(0, 0, this.width, this.height); }

    /**
     * Returns the merged dirty area, or null when none is pending, and clears it so the next call
     * starts fresh.
     */
    public final Bounds takeDirtyRect() { 
        Rect2 rect2 = this.dirtyRect; 
        this.dirtyRect = null; 
        return rect2; 
    }
    
    public final int getX() { return this.x; }
    
    public final int getY() { return this.y; }

    public final int getWidth() { return this.width; }

    public final int getHeight() { return this.height; }
    
    public final int getRight() { return this.x + this.width; }
    
    public final int getBottom() { return this.y + this.height; }
    
    protected boolean canReceiveInput() { 
        // A movable widget takes input even when it is unfocused or outside an ancestor's visible
        // area.
        return (hasFocus() && isAreaVisible(0, 0, this.width, this.height)) || isMovable(); 
    }

    public final boolean isVisible() { return this.visible; }

    public final WidgetContainer getParent() { return this.parent; }
    
    public final Widget getRoot() { return (this.parent == null)? 
                                                this:this.parent.getRoot(); }
    
    /**
     * Focus is judged against the direct parent only, not the whole chain of ancestors.
     */
    public boolean hasFocus() { return (this.parent == null)? 
                                            true:this == this.parent.getFocusedChild(); }
}
