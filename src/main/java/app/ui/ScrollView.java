/*
 * Keeps a Viewport over the combined bounds of the children and translates them by the view's
 * position, so only part of the content shows at a time. Inserting, removing or moving a child
 * recomputes the content extent (the viewport's world bounds); that in turn decides which
 * scrollbars appear and how large the visible window (view bounds) is. Key presses, pointer drags
 * on the bars and content drags all move the view bounds. Scroll offsets then follow the view,
 * either at once or by easing, and getOffsetX/getOffsetY turn them into the child translation used
 * when painting. Several methods reuse preallocated scratch rectangles held in fields instead of
 * allocating on each call.
 */
package app.ui;

import app.core.AppContext;
import app.input.KeyPress;
import app.input.MotionSample;
import app.text.Canvas2;
import viewport.Viewport;
import geometry.Bounds;
import geometry.Point;
import geometry.Rect2;

/**
 * Generic scrollable container widget. It manages visibility through a
 * {@link Viewport} and renders scrollbars with simple drag interaction.
 *
 * <p>Key features:
 * <ul>
 *   <li>Viewport management and scrollbar rendering</li>
 *   <li>Mouse drag, keyboard, and page-scroll interaction</li>
 *   <li>Optional padding around revealed regions</li>
 *   <li>Automatic scroll range synchronization with children</li>
 * </ul></p>
 */
public class ScrollView extends WidgetContainer {

    /**
     * Scaled from 28 on touch screens, otherwise from 10. Zero is a valid
     * result: every scrollbar path checks for a zero width and then skips bars and drag zones.
     */
    private static int defaultScrollbarSize() {
        return AppContext.getInstance().scale(AppContext.getInstance().isTouchUi() ? 28 : 10);
    }

    /**
     * Where the pointer was pressed relative to the thumb: before its start, on it, or past its
     * end; updateDragState writes these and computeDragPosition reads them.
     */
    private static final int STATE_BELOW = -1;
    private static final int STATE_INSIDE = 0;
    private static final int STATE_ABOVE = 1;

    /**
     * Chooses which key property getEventIndex reads as the navigation code.
     */
    private boolean vertical;
    /**
     * Caps applied to the size in onLayoutChanged and reported as the preferred sizes; the default
     * of Integer.MAX_VALUE means no cap.
     */
    private int maxWidth = java.lang.Integer.MAX_VALUE;
    private int maxHeight = java.lang.Integer.MAX_VALUE;
    /**
     * Fixed-point scroll offsets; getOffsetX/getOffsetY drop the fraction and negate them to shift
     * the children.
     */
    private int scrollX;
    private int scrollY;
    private int primaryColor = 0xff000000;
    private int secondaryColor = 0xffededed;
    private int highlightColor = 0xffc8c8c8;
    private int shadowColor = 0xffc8c8c8;
    /**
     * When true, children are stretched to the view's right edge, and onLayoutChanged lays them
     * out again narrower if they overflow vertically.
     */
    private boolean autoScroll = false;
    /**
     * Scrollbar thickness in pixels; zero turns off drawing the bars and their drag zones.
     */
    private int scrollbarWidth;
    private boolean alwaysShowBars = false;
    /**
     * Set when a press lands in the vertical or horizontal bar strip; both are cleared on the next
     * press or on a move sample.
     */
    private boolean draggingY = false;
    private boolean draggingX = false;
    /**
     * Set by hitTestSecondary when a press starts a content drag rather than a bar drag.
     */
    private boolean scrolling = false;
    private boolean scrollable = true;
    private boolean clampEnabled = true;
    /**
     * View origin captured at the start of a content drag; applyDragOffset adds the pointer source
     * to it.
     */
    private int dragStartX;
    private int dragStartY;
    private byte dragStateX;
    private byte dragStateY;
    /**
     * Distance from the thumb's start to the press point when the thumb itself was grabbed, so the
     * thumb keeps the same grab point while dragged.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    /**
     * Scratch rectangles, each used by one method; their contents are meaningful only during the
     * call that fills them.
     */
    private final Rect2 childRect = new Rect2();
    private final Rect2 expandedRect = new Rect2();
    private final Rect2 scrollRect = new Rect2();
    private final Rect2 clipRect = new Rect2();
    private final Rect2 dragRect = new Rect2();
    private final Rect2 dragResultRect = new Rect2();
    private final Rect2 dragDeltaRect = new Rect2();
    private final Rect2 childRectScratch = new Rect2();
    private final Rect2 viewportRect = new Rect2();
    private final Rect2 boundsRect = new Rect2();

    /**
     * Holds the world bounds (content extent) and the view bounds (visible window); all scrolling
     * goes through it.
     */
    private final Viewport viewport = new Viewport(1, 2, 3, 4);
    /**
     * Margin in pixels that expandRect adds to or removes from a revealed region.
     */
    private int padding;

    /**
     * Create an empty scroll view with no size.
     */
    public ScrollView() {
        // The bar thickness is read from the application context once, at construction.
        this.scrollbarWidth = defaultScrollbarSize();
    }

    /**
     * Create a scroll view at a given position and size.
     *
     * @param x starting x position
     * @param y starting y position
     * @param width view width in pixels
     * @param height view height in pixels
     * @param withPadding enables inner padding when true
     */
    public ScrollView(int x, int y, int width, int height, boolean withPadding) {
        super(x, y, width, height);
        this.scrollbarWidth = defaultScrollbarSize();
        // The view starts at the full widget size; updateScrollbars shrinks it later when a bar
        // takes space.
        viewport.setViewportPosition(width, height);
        padding = withPadding ? 40 : 0;
    }

    /**
     * Configure an always-visible vertical scrollbar.
     *
     * @param alwaysShowBars true to keep the vertical scrollbar visible
     */
    public void setAlwaysShowBars(boolean alwaysShowBars) {
        this.alwaysShowBars = alwaysShowBars;
    }

    /**
     * Apply page navigation when a focus edge is reached.
     *
     * @param direction navigation direction
     * @return -2 when page navigation is handled, -1 otherwise
     */
    public int pageScroll(int direction) {
        // Acts only when the viewport cannot move further in this direction. The pan percent is
        // set to 20 for the snap and restored in finally, so a failing snap does not leave the
        // altered percent behind.
        if (!viewport.canMove(direction)) {
            int percent = viewport.getPanPercent();
            viewport.setPanPercent(20);
            try {
                viewport.snapToEdge(direction);
            } finally {
                viewport.setPanPercent(percent);
            }

            // If this widget's bounds, shrunk by the padding, no longer fit after the snap, the
            // view is moved back or focus is requested.
            if (!fitsInViewport()) {
                ensureViewportInBounds();
            }
            // -2 tells the caller the navigation was consumed.
            return -2;
        }

        return -1;
    }

    /**
     * Reset focus and the viewport origin, then query the region for the
     * given value and reveal it when it lies inside the viewport.
     *
     * @param elapsed value passed to the region query
     */
    public void relayout(int elapsed) {
        // Focus is taken first; then the view goes to the origin and the scroll offsets jump there
        // at once instead of easing.
        requestFocus();
        Viewport viewport = getViewport();
        viewport.setViewportOrigin(0, 0);
        syncScrollFromViewport();
        // The first query only measures into rect; the second, with no target and true, runs only
        // when that measured region already lies inside the viewport.
        Rect2 rect = new Rect2();
        if (queryRectChecked(elapsed, rect, false)) {
            if (isInsideViewport(rect)) {
                queryRectChecked(elapsed, null, true);
            }
        }
    }

    /**
     * Takes this widget's own bounds, removes the scroll offset to get content coordinates,
     * shrinks them by the padding toward their centre, and asks the viewport whether the result is
     * visible.
     */
    private boolean fitsInViewport() {
        Rect2 bounds = expandedRect;
        fillBounds(bounds);
        unscrollRect(bounds);
        expandRect(bounds, scrollRect, -padding);
        return isInsideViewport(scrollRect);
    }

    /**
     * Unions the bounds of all children, always including the origin because the minimums and
     * maximums start at 0. Example: children spanning x -10..50 and 20..120 give minX -10, maxX
     * 120 and width 130. With no children the extent is 0,0,0,0.
     */
    private void updateScrollRange() {
        int minX = 0;
        int minY = 0;
        int maxX = 0;
        int maxY = 0;

        for (int i = 0; i < getChildCount(); i++) {
            Widget child = getChild(i);
            minX = java.lang.Math.min(minX, child.getX());
            minY = java.lang.Math.min(minY, child.getY());
            maxX = java.lang.Math.max(maxX, child.getRight());
            maxY = java.lang.Math.max(maxY, child.getBottom());
        }

        int width = maxX - minX;
        int height = maxY - minY;
        Bounds bounds = viewport.getWorldBounds();

        // The viewport and scrollbars are updated only on a real change, so repeated calls with
        // unchanged children do nothing.
        if (bounds.getLeft() != minX || bounds.getTop() != minY
                || bounds.getWidth() != width || bounds.getHeight() != height) {
            viewport.setBounds(minX, minY, width, height);
            updateScrollbars();
        }
    }

    /**
     * Recompute scrollbar visibility and viewport sizing.
     */
    private void updateScrollbars() {
        Bounds bounds = viewport.getWorldBounds();
        int contentWidth = bounds.getWidth();
        int contentHeight = bounds.getHeight();

        // Showing one bar narrows the space on the other axis, so each bar is checked again
        // against the reduced size. Example: a 100x100 view with 10-pixel bars and content 95x150
        // needs a vertical bar (150 > 100); that leaves 90 pixels of width, and 95 > 90 then
        // forces the horizontal bar as well.
        boolean showHorizontal = contentWidth > getWidth();
        boolean showVertical = alwaysShowBars || contentHeight > getHeight();

        if (showVertical && contentWidth > getWidth() - scrollbarWidth) {
            showHorizontal = true;
        }
        if (showHorizontal && contentHeight > getHeight() - scrollbarWidth) {
            showVertical = true;
        }

        // With a zero-width bar the view keeps the full widget size; max(0, ...) keeps the size
        // non-negative when the widget is narrower than a bar.
        int viewportWidth = showVertical && scrollbarWidth != 0
                ? java.lang.Math.max(0, getWidth() - scrollbarWidth)
                : getWidth();
        int viewportHeight = showHorizontal && scrollbarWidth != 0
                ? java.lang.Math.max(0, getHeight() - scrollbarWidth)
                : getHeight();

        if (viewport.setViewportPosition(viewportWidth, viewportHeight)) {
            applyAlignmentOffsets();
        }
    }

    /**
     * With autoScroll each child is widened so its right edge meets the view's right edge; for
     * example, a view 300 wide and a child at x 20 give a width of 280. Without autoScroll nothing
     * changes.
     */
    private void applyAlignmentOffsets() {
        int viewWidth = viewport.getViewBounds().getWidth();

        for (int i = 0; i < getChildCount(); i++) {
            Widget child = getChild(i);
            if (autoScroll) {
                child.setWidth(viewWidth - child.getX());
            }
        }
    }

    /**
     * Turns the pointer position along a bar into a view offset in content pixels. The fraction of
     * track travel is computed in fixed point and multiplied by the scrollable range. Example:
     * view 100, content 400, thumb 25, travel 75; grabbed 5 pixels into the thumb with the pointer
     * at 50 gives offset 45 and scale 11520/75 = 153, so the result is 153*300 >> 8 = 179.
     */
    private int computeDragPosition(int viewportSize, int contentSize, int scrollOffset,
                                    byte dragState, int dragAnchor, int dragMinimum) {
        int thumbSize = computeThumbSize(viewportSize, contentSize);
        int thumbPosition = scaleToRange(
                scrollOffset,
                viewportSize,
                contentSize,
                thumbSize);
        int scale = -1;
        switch (dragState) {
            // A press before the thumb jumps only while the pointer is still ahead of the thumb;
            // otherwise scale stays -1 and the current offset is kept.
            case STATE_BELOW:
                if (dragAnchor < thumbPosition) {
                    scale = toFixed(dragAnchor) / (viewportSize - thumbSize);
                }
                break;
            case STATE_INSIDE:
                int offset = java.lang.Math.min(
                        java.lang.Math.max(dragAnchor - dragMinimum, 0),
                        viewportSize - thumbSize);
                scale = toFixed(offset) / (viewportSize - thumbSize);
                break;
            // A press past the thumb measures from the thumb's far end, hence the subtraction of
            // thumbSize.
            case STATE_ABOVE:
                if (dragAnchor > thumbPosition + thumbSize) {
                    scale = toFixed(dragAnchor - thumbSize) / (viewportSize - thumbSize);
                }
                break;
        }
        return scale != -1 ? fromFixed(scale * (contentSize - viewportSize)) : scrollOffset;
    }

    /**
     * Classifies the press against the thumb's current span. Example: a thumb at 30 with size 25
     * spans 30..55, so a press at 40 is inside with grab offset 10, and a press at 60 is past it.
     */
    private void updateDragState(int scrollOffset, int viewportSize, int contentSize,
                                 int pointerPosition, boolean vertical) {
        int state = STATE_INSIDE;
        int thumbSize = computeThumbSize(viewportSize, contentSize);
        int thumbPosition = scaleToRange(
                scrollOffset,
                viewportSize,
                contentSize,
                thumbSize);

        if (pointerPosition < thumbPosition) {
            state = STATE_BELOW;
        } else if (pointerPosition > thumbSize + thumbPosition) {
            state = STATE_ABOVE;
        } else if (vertical) {
            dragOffsetY = pointerPosition - thumbPosition;
        } else {
            dragOffsetX = pointerPosition - thumbPosition;
        }

        if (vertical) {
            dragStateY = (byte) state;
        } else {
            dragStateX = (byte) state;
        }
    }

    /**
     * Reads the child's position relative to this view, then converts it to content coordinates.
     * unscrollRect subtracts the negative offset, so with the view scrolled 50 pixels, a left of
     * 10 becomes 60.
     */
    private void loadChildBounds(Widget child, Rect2 rect) {
        rect.left = child.getOffsetXTo(this);
        rect.top = child.getOffsetYTo(this);
        rect.width = child.getWidth();
        rect.height = child.getHeight();
        unscrollRect(rect);
    }

    /**
     * Grows the rectangle by padding on every side, or shrinks it for a negative padding, but
     * never past its centre. Example: 0,0,200,60 with padding -40 gives left 40 and right 160,
     * while top 40 and bottom 20 cross the centre at 30 and collapse to it, giving 40,30,120,0.
     */
    private static void expandRect(Bounds source, Rect2 bounds, int padding) {
        int centerX = source.getLeft() + source.getWidth() / 2;
        int centerY = source.getTop() + source.getHeight() / 2;
        int left = source.getLeft() - padding;
        int top = source.getTop() - padding;
        int right = source.getRight() + padding;
        int bottom = source.getBottom() + padding;
        int clampedLeft = java.lang.Math.min(left, centerX);
        int clampedTop = java.lang.Math.min(top, centerY);
        int clampedRight = java.lang.Math.max(right, centerX);
        int clampedBottom = java.lang.Math.max(bottom, centerY);
        bounds.setBounds(clampedLeft, clampedTop, clampedRight - clampedLeft, clampedBottom - clampedTop);
    }

    /**
     * The new view origin is the origin captured at the press plus the source point; the view size
     * is kept.
     */
    private void applyDragOffset(Point source) {
        Bounds view = viewport.getViewBounds();
        Rect2 bounds = viewportRect;
        bounds.left = dragStartX + source.x;
        bounds.top = dragStartY + source.y;
        bounds.width = view.getWidth();
        bounds.height = view.getHeight();
        viewport.setViewport(bounds);
    }

    /**
     * Fills the whole bar track with primaryColor.
     */
    private void drawBorder(Canvas2 canvas, int tx, int ty, int width, int height) {
        canvas.setColor(primaryColor);
        canvas.fillRect(tx, ty, width, height);
    }

    /**
     * The flag picks the gradient call and which axis gets the optional one-pixel inset. Example:
     * width 10, height 40 with the flag true fills a gradient at tx+1, ty+1 of size 8x38, then
     * outlines the full thumb in shadowColor.
     */
    private void drawScrollbarThumb(Canvas2 canvas, int tx, int ty,
                                    int width, int height, boolean vertical) {
        int gradientX;
        int gradientY;
        int gradientWidth;
        int gradientHeight;
        if (vertical) {
            gradientX = tx;
            gradientY = ty + 1;
            gradientWidth = width > 2 ? width - 2 : 1;
            gradientHeight = java.lang.Math.max(1, height - 2);
            if (width > 2) {
                gradientX += 1;
            }
            WidgetPainter.fillVerticalGradient(canvas, secondaryColor, highlightColor,
                    gradientX, gradientY, gradientWidth, gradientHeight);
        } else {
            gradientX = tx + 1;
            gradientY = ty;
            gradientWidth = java.lang.Math.max(1, width - 2);
            gradientHeight = height > 2 ? height - 2 : 1;
            if (height > 2) {
                gradientY += 1;
            }
            WidgetPainter.drawHorizontalGradient(canvas, secondaryColor, highlightColor,
                    gradientX, gradientY, gradientWidth, gradientHeight);
        }

        canvas.setColor(shadowColor);
        canvas.drawRect(tx, ty, width - 1, height - 1);
    }

    /**
     * Draw the scrollbars for the given view and content sizes.
     *
     * @param canvas target canvas
     * @param tx translate x of the view origin
     * @param ty translate y of the view origin
     * @param viewX view x offset
     * @param viewY view y offset
     * @param viewWidth visible width
     * @param viewHeight visible height
     * @param contentWidth total content width
     * @param contentHeight total content height
     */
    public void drawScrollbars(Canvas2 canvas, int tx, int ty,
                               int viewX, int viewY, int viewWidth, int viewHeight,
                               int contentWidth, int contentHeight) {
        if (scrollbarWidth == 0) {
            return;
        }

        // The vertical bar occupies the rightmost scrollbarWidth pixels of the widget in canvas
        // coordinates.
        int scrollbarLeft = getWidth() + tx - scrollbarWidth;
        boolean showHorizontal = contentWidth > viewWidth;
        boolean showVertical = contentHeight > viewHeight;

        // With alwaysShowBars the track is drawn even when there is no thumb to place on it.
        if (showVertical || alwaysShowBars) {
            drawBorder(canvas, scrollbarLeft, ty, scrollbarWidth, viewHeight);
        }
        if (showVertical) {
            // Example: a view 200 high over content 800 gives a thumb of 50, and viewY 300 places
            // it at 150*300/600 = 75.
            int thumbHeight = computeThumbSize(viewHeight, contentHeight);
            int thumbOffset = scaleToRange(viewY, viewHeight, contentHeight, thumbHeight);
            drawScrollbarThumb(canvas, scrollbarLeft, ty + thumbOffset,
                    scrollbarWidth, thumbHeight, false);
        }
        if (showHorizontal) {
            int scrollbarTop = getHeight() + ty - scrollbarWidth;
            drawBorder(canvas, tx, scrollbarTop, viewWidth, scrollbarWidth);
            int thumbWidth = computeThumbSize(viewWidth, contentWidth);
            int thumbOffset = scaleToRange(viewX, viewWidth, contentWidth, thumbWidth);
            drawScrollbarThumb(canvas, tx + thumbOffset, scrollbarTop,
                    thumbWidth, scrollbarWidth, true);
        }
    }

    /**
     * Starts from the current view and replaces the top and/or left only for an axis being
     * dragged, then applies the result. It is called both on press and on release of a bar drag.
     */
    private void constrainViewport(Point source) {
        Rect2 rect = clipRect;
        Bounds view = viewport.getViewBounds();
        Bounds world = viewport.getWorldBounds();

        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int contentWidth = world.getWidth();
        int contentHeight = world.getHeight();

        rect.left = view.getLeft();
        rect.top = view.getTop();
        rect.width = viewWidth;
        rect.height = viewHeight;

        if (draggingY) {
            rect.top = computeDragPosition(viewHeight, contentHeight,
                    view.getTop(), dragStateY, source.y, dragOffsetY);
        }
        if (draggingX) {
            rect.left = computeDragPosition(viewWidth, contentWidth,
                    view.getLeft(), dragStateX, source.x, dragOffsetX);
        }

        viewport.setViewport(rect);
    }

    /**
     * Inverse of unscrollRect: turns content coordinates back into widget coordinates.
     */
    private void offsetByScroll(Rect2 bounds) {
        bounds.left += getOffsetX();
        bounds.top += getOffsetY();
    }

    private void unscrollRect(Rect2 bounds) {
        bounds.left -= getOffsetX();
        bounds.top -= getOffsetY();
    }

    private void contractRect(Bounds source, Rect2 bounds) {
        expandRect(source, bounds, -padding);
    }

    private void expandRectWithPadding(Bounds source, Rect2 bounds) {
        expandRect(source, bounds, padding);
    }

    /**
     * Return the logical scroll width excluding the scrollbar.
     *
     * @return width available for viewport content
     */
    public int getVisibleWidth() {
        // Subtracts the bar thickness whether or not a vertical bar is currently shown.
        return java.lang.Math.max(0, getWidth() - scrollbarWidth);
    }

    /**
     * Maps the view offset within the scrollable range onto the thumb's travel along the track;
     * integer division truncates.
     */
    private static int scaleToRange(int scrollOffset, int viewportSize,
                                    int contentSize, int thumbSize) {
        return (viewportSize - thumbSize) * scrollOffset / (contentSize - viewportSize);
    }

    /**
     * Thumb length is proportional to the visible share; multiplying before dividing keeps
     * precision, e.g. 200*200/800 = 50.
     */
    private static int computeThumbSize(int viewportSize, int contentSize) {
        return viewportSize * viewportSize / contentSize;
    }

    /**
     * Try to move within the current viewport bounds and request focus
     * when that fails.
     */
    public void ensureViewportInBounds() {
        // Converts the view back to widget coordinates and tries to move there; focus is requested
        // only when moveWithinBounds returns false.
        Rect2 bounds = boundsRect;
        bounds.setBounds(viewport.getViewBounds());
        offsetByScroll(bounds);
        boolean focus = moveWithinBounds(bounds.left, bounds.top, bounds.width, bounds.height);
        if (!focus) {
            requestFocus();
        }
    }

    @Override
    public int getEventIndex(KeyPress key) {
        // Only keys the superclass leaves unhandled (-1) are interpreted here. Codes 1 to 4 are
        // used directly as directions; 9 and 10 choose between two directions depending on whether
        // the viewport can move toward 3 or 4; 15 to 18 page-scroll. Any other code keeps -1.
        int eventIndex = super.getEventIndex(key);
        if (eventIndex == -1) {
            int code = vertical ? key.getDisplayIndex() : key.getRepeatCount();
            int direction;
            switch (code) {
                case 1:
                case 2:
                case 3:
                case 4:
                    direction = code;
                    eventIndex = handleDrag(direction);
                    break;
                case 9:
                    direction = viewport.canMove(3) ? 1 : 3;
                    eventIndex = handleDrag(direction);
                    break;
                case 10:
                    direction = viewport.canMove(4) ? 2 : 4;
                    eventIndex = handleDrag(direction);
                    break;
                case 17:
                    eventIndex = pageScroll(3);
                    break;
                case 15:
                    eventIndex = pageScroll(1);
                    break;
                case 18:
                    eventIndex = pageScroll(4);
                    break;
                case 16:
                    eventIndex = pageScroll(2);
                    break;
            }
        }
        return eventIndex;
    }

    private void snapToBounds(int direction) {
        takeFocus(direction);
    }

    /**
     * Works in content coordinates. The first branch reveals more of this widget when its
     * padded-in area extends beyond the view in that direction. The second moves to the region
     * queryRect leaves in bounds, choosing how to move the view and whether to move focus by how
     * visible that region is. The last snaps to the edge when the viewport cannot move.
     */
    private int handleDrag(int direction) {
        int result = -1;
        Rect2 bounds = dragRect;
        Rect2 view = dragResultRect;
        Rect2 clipped = dragDeltaRect;

        fillBounds(bounds);
        unscrollRect(bounds);
        if (!viewport.isVisible(bounds)) {
            // ensureViewportInBounds can move the view, so the bounds are read again afterwards.
            ensureViewportInBounds();
            fillBounds(bounds);
            unscrollRect(bounds);
        }

        contractRect(bounds, clipped);
        if (viewport.isOutside(clipped, direction)) {
            expandRectWithPadding(bounds, view);
            viewport.snapToDirection(direction, view);
            result = -2;
        } else if (queryRect(direction, bounds)) {
            contractRect(bounds, clipped);
            expandRectWithPadding(bounds, view);

            if (viewport.isVisible(clipped)) {
                viewport.snapToDirection(direction, view);
                snapToBounds(direction);
            } else if (viewport.isOutside(clipped, direction)) {
                viewport.snapToDirection(direction, view);
                if (!viewport.isOutside(clipped, direction)) {
                    snapToBounds(direction);
                }
            } else {
                viewport.setViewport(view);
                snapToBounds(direction);
            }
            result = -2;
        } else if (!viewport.canMove(direction)) {
            viewport.snapToEdge(direction);
            result = -2;
        }

        // -1 means nothing moved, so the caller may pass the key on.
        return result;
    }

    /**
     * Offers each child the width to the right of its x and unlimited height, and returns the
     * lowest child bottom; e.g. with width 300, a child at x 20 gets 280.
     */
    private int layoutChildrenAt(int maxChildWidth) {
        int index = getChildCount();
        int maxChildHeight = 0;

        for (int i = 0; i < index; i++) {
            Widget child = getChild(i);
            child.onLayoutChanged(java.lang.Math.max(0, maxChildWidth - child.getX()),
                    java.lang.Integer.MAX_VALUE);
            maxChildHeight = java.lang.Math.max(maxChildHeight, child.getBottom());
        }

        return maxChildHeight;
    }

    @Override
    public int getPreferredWidth() {
        return maxWidth;
    }

    @Override
    public int getPreferredHeight() {
        return maxHeight;
    }

    /**
     * Synchronize scroll values from the current viewport state.
     */
    public void syncScrollFromViewport() {
        // Sets the scroll offsets straight to the view origin, converted to fixed point, with no
        // easing.
        Bounds view = viewport.getViewBounds();
        setScrollX(toFixed(view.getLeft()));
        setScrollY(toFixed(view.getTop()));
    }

    /**
     * Current horizontal scroll offset in fixed-point units.
     *
     * @return scroll X fixed value
     */
    public int getScrollX() {
        return scrollX;
    }

    /**
     * Current vertical scroll offset in fixed-point units.
     *
     * @return scroll Y fixed value
     */
    public int getScrollY() {
        return scrollY;
    }

    // Scroll offsets are kept with 8 fractional bits.
    protected static int toFixed(int value) {
        return value << 8;
    }

    protected static int fromFixed(int value) {
        return value >> 8;
    }

    @Override
    protected int hitTestSecondary(MotionSample sample, int tx, int ty) {
        int index;
        // A press on a scrollable view records the view origin for a content drag and claims the
        // event with -2.
        if (sample.isPointerDown() && scrollable) {
            Bounds view = viewport.getViewBounds();
            dragStartX = view.getLeft();
            dragStartY = view.getTop();
            scrolling = true;
            index = -2;
        } else {
            index = -1;
        }
        return index;
    }

    protected boolean scrollBy(int deltaX, int deltaY) {
        return clampOffset(deltaX, deltaY, 0, 0, new int[]{0, 0}, true, clampEnabled);
    }

    @Override
    protected int hitTestPrimary(MotionSample sample, int tx, int ty) {
        // On press, the right strip is tested before the bottom strip, so a press where both
        // overlap drags the vertical bar when it can scroll. A press starts dragging on at most
        // one axis.
        Point drag = new Point(tx, ty);
        if (sample.isPointerDown()) {
            draggingY = false;
            draggingX = false;
            scrolling = false;

            if (hasChildren() && scrollbarWidth != 0) {
                if (tx > getWidth() - scrollbarWidth && viewport.canScrollDown()) {
                    draggingY = true;
                } else if (ty > getHeight() - scrollbarWidth && viewport.canScrollRight()) {
                    draggingX = true;
                }

                if (draggingX || draggingY) {
                    Bounds view = viewport.getViewBounds();
                    Bounds world = viewport.getWorldBounds();
                    if (draggingX) {
                        updateDragState(view.getLeft(), view.getWidth(), world.getWidth(), tx, false);
                    }
                    if (draggingY) {
                        updateDragState(view.getTop(), view.getHeight(), world.getHeight(), ty, true);
                    }
                    constrainViewport(drag);
                    return -2;
                }
            }
        } else if (sample.isActionUp()) {
            if (hasChildren()) {
                // Releasing a bar drag applies the final pointer position; otherwise a content
                // drag applies its offset from the press origin.
                if (scrollbarWidth != 0 && (draggingX || draggingY)) {
                    constrainViewport(drag);
                    return -2;
                }
                if (scrolling) {
                    applyDragOffset(sample.getSource());
                }
            }
        } else if (sample.isPointerMove()) {
            // A move sample clears all drag flags.
            draggingY = false;
            draggingX = false;
            scrolling = false;
        } else if (sample.isStage4()) {
            return pageScroll(1);
        } else if (sample.isStage3()) {
            return pageScroll(2);
        }

        if (sample.isPrimaryDown()) {
            scrollBy(tx, ty);
        }

        return -1;
    }

    /**
     * Access the viewport controller for this view.
     *
     * @return viewport instance
     */
    public Viewport getViewport() {
        return viewport;
    }

    /**
     * Move the viewport to the child's current bounds.
     *
     * @param child child to read bounds from
     */
    public void updateChildBounds(Widget child) {
        // Uses the child's bounds in content coordinates, so the view lands on the child wherever
        // it is scrolled to.
        Rect2 rect = childRectScratch;
        loadChildBounds(child, rect);
        viewport.setViewport(rect);
    }

    @Override
    public boolean removeChildAt(int index) {
        boolean removed = false;
        if (super.removeChildAt(index)) {
            // A structural change can alter the content extent, so the range and bars are
            // recomputed.
            updateScrollRange();
            removed = true;
        }
        return removed;
    }

    @Override
    public boolean insertChild(Widget child, int index) {
        boolean inserted = false;
        if (super.insertChild(child, index)) {
            updateScrollRange();
            inserted = true;
        }
        return inserted;
    }

    /**
     * Check a rectangle against the viewport.
     *
     * @param bounds rectangle to test
     * @return true when the viewport reports it as visible
     */
    public boolean isInsideViewport(Bounds bounds) {
        return viewport.isVisible(bounds);
    }

    @Override
    protected void paintContent(Canvas2 canvas, int tx, int ty) {
        // View and world sizes are read before the children paint, and the bars use these values.
        Bounds view = viewport.getViewBounds();
        Bounds world = viewport.getWorldBounds();

        int viewX = view.getLeft();
        int viewY = view.getTop();
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int contentWidth = world.getWidth();
        int contentHeight = world.getHeight();

        int dirtyX = canvas.getClipX();
        int dirtyY = canvas.getClipY();
        int dirtyWidth = canvas.getClipWidth();
        int dirtyHeight = canvas.getClipHeight();

        // The saved clip is narrowed to the view so children cannot paint over the bars, then
        // restored so the bars outside the view are drawn.
        canvas.clipRect(tx, ty, viewWidth, viewHeight);
        super.paintContent(canvas, tx, ty);
        canvas.setClip(dirtyX, dirtyY, dirtyWidth, dirtyHeight);

        drawScrollbars(canvas, tx, ty, viewX, viewY, viewWidth, viewHeight, contentWidth, contentHeight);
    }

    /**
     * Ease the scroll position toward the viewport origin.
     *
     * @param value easing step
     */
    @Override
    public void onIndexChanged(int value) {
        Bounds view = viewport.getViewBounds();
        int targetX = toFixed(view.getLeft());
        int targetY = toFixed(view.getTop());
        // Each call moves the offsets one easing step toward the view origin and repaints only
        // while they differ; the superclass is always notified.
        if (getScrollX() != targetX || getScrollY() != targetY) {
            setScrollX(WidgetPainter.easeToward(getScrollX(), targetX, value));
            setScrollY(WidgetPainter.easeToward(getScrollY(), targetY, value));
            refresh();
        }
        super.onIndexChanged(value);
    }

    @Override
    protected void onResized(int width, int height, int deltaX, int deltaY) {
        // The view size depends on the widget size, so the bars are recomputed on every resize.
        updateScrollbars();
    }

    @Override
    protected boolean isAreaVisible(int deltaX, int deltaY, int width, int height) {
        // The area is visible only if, shifted by the view, it still intersects the viewport.
        // The superclass then has the final say.
        Bounds view = viewport.getViewBounds();
        int left = view.getLeft() + deltaX;
        int top = view.getTop() + deltaY;
        if (viewport.intersects(left, top, width, height)) {
            return super.isAreaVisible(deltaX, deltaY, width, height);
        }
        return false;
    }

    /**
     * Translation applied to children for horizontal scrolling.
     *
     * @return negative horizontal offset in pixels
     */
    @Override
    public int getOffsetX() {
        // Drops the fractional bits; e.g. scrollX 12928 (50.5 pixels) gives an offset of -50.
        return -fromFixed(getScrollX());
    }

    @Override
    public void onLayoutChanged(int width, int height) {
        // Children are first laid out at full width; if their height exceeds the space, a vertical
        // bar will take room, so they are laid out again at the narrower width.
        if (autoScroll && layoutChildrenAt(width) > height) {
            if (scrollbarWidth != 0) {
                layoutChildrenAt(width - scrollbarWidth);
            }
        }

        // The size must be set before updateScrollbars, which reads getWidth and getHeight.
        setSize(java.lang.Math.min(width, maxWidth), java.lang.Math.min(height, maxHeight));
        updateScrollRange();
        updateScrollbars();
    }

    @Override
    protected void onChildBoundsChanged(Widget child) {
        // A moved or resized child can change the content extent.
        updateScrollRange();
    }

    /**
     * Translation applied to children for vertical scrolling.
     *
     * @return negative vertical offset in pixels
     */
    @Override
    public int getOffsetY() {
        return -fromFixed(getScrollY());
    }

    protected void setScrollX(int value) {
        this.scrollX = value;
    }

    protected void setScrollY(int value) {
        this.scrollY = value;
    }

    /**
     * Test whether a child's bounds fall within the viewport.
     *
     * @param child child to test
     * @return true when the child is visible
     */
    public boolean isChildInViewport(Widget child) {
        // Uses the shared childRect, so its contents are overwritten by the next call.
        Rect2 rect = childRect;
        loadChildBounds(child, rect);
        return isInsideViewport(rect);
    }

    @Override
    public int getPriority() {
        return 750;
    }

    /**
     * Set the primary border color.
     *
     * @param color new color
     */
    public void setPrimaryColor(int color) {
        this.primaryColor = color;
    }

    /**
     * Set the first color of the scrollbar thumb gradient.
     *
     * @param color new color
     */
    public void setSecondaryColor(int color) {
        this.secondaryColor = color;
    }

    /**
     * Set the highlight color used for the scrollbar gradient.
     *
     * @param color new color
     */
    public void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    /**
     * Set the color of the scrollbar thumb outline.
     *
     * @param color new color
     */
    public void setShadowColor(int color) {
        this.shadowColor = color;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
