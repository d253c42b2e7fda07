package geometry;

/** A rectangle given by its top-left corner, width and height. */
public final class Rect2 implements Bounds {
    /** Left coordinate. */
    public int left;

    /** Top coordinate. */
    public int top;

    /** Width. */
    public int width;

    /** Height. */
    public int height;

    /** Constructs an empty Rect2. */
    public Rect2() {
        // All four fields start at zero, so the rectangle has no area and sits at the origin.
        this(0, 0, 0, 0);
    }

    /**
     * Constructs a Rect2 with the specified bounds.
     *
     * @param leftX The left X coordinate
     * @param topY The top Y coordinate
     * @param rW The width
     * @param rH The height
     */
    public Rect2(int leftX, int topY, int rW, int rH) {
        this.left = leftX;
        this.top = topY;
        this.width = rW;
        this.height = rH;
    }

    /**
     * Gets the bounding box's bottom-right y-coordinate.
     *
     * @return The y coordinate of the bounding box's bottom-right
     */
    @Override
    public int getBottom() {
        // The bottom edge is top plus height, so it is exclusive. For top 10 and height 5 it is
        // 15. The int sum is not range-checked.
        return top + height;
    }

    /**
     * Sets the bounds according to the specified values.
     *
     * @param leftX The left X coordinate
     * @param topY The top Y coordinate
     * @param rW The width
     * @param rH The height
     */
    public void setBounds(int leftX, int topY, int rW, int rH) {
        this.left = leftX;
        this.top = topY;
        this.width = rW;
        this.height = rH;
    }

    /**
     * Sets the bounds according to the specified values.
     *
     * @param bounds The Bounds from which to copy properties
     */
    public void setBounds(Bounds bounds) {
        // Copies through the Bounds getters, so any Bounds implementation can be the source.
        left = bounds.getLeft();
        top = bounds.getTop();
        width = bounds.getWidth();
        height = bounds.getHeight();
    }

    /**
     * Gets the height of the Bounds.
     *
     * @return The height
     */
    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Updates the bounds by calculating the union of the specified values.
     *
     * @param x The new X value
     * @param y The new Y value
     * @param unionWidth Width
     * @param unionHeight Height
     */
    public void union(int x, int y, int unionWidth, int unionHeight) {
        // Capture the right and bottom edges before left and top move, because the new width and
        // height are measured from the new corner.
        int tempRight = left + width;
        int tempBottom = top + height;

        left = Math.min(left, x);
        top = Math.min(top, y);
        // For this (10,10,5,5) and union(0,0,4,4): left 0, top 0, width max(15,4)-0 = 15, height
        // 15.
        width = Math.max(tempRight, x + unionWidth) - left;
        height = Math.max(tempBottom, y + unionHeight) - top;
    }

    /**
     * Gets the X coordinate of the right side.
     *
     * @return The bounds' right X coordinate
     */
    @Override
    public int getRight() {
        return left + width;
    }

    /**
     * Gets the width of the Bounds.
     *
     * @return The width
     */
    @Override
    public int getWidth() {
        return width;
    }

    /**
     * Gets the left X coordinate.
     *
     * @return The bounds' left X coordinate
     */
    @Override
    public int getLeft() {
        return left;
    }

    /**
     * Tests whether this object equals the specified object.
     *
     * @param obj The Object against which to compare
     * @return <code>true</code> if the objects are equal
     *      <code>false</code> otherwise
     */
    @Override
    public boolean equals(Object obj) {
        // Requires the exact same runtime class, not merely a Bounds with equal edges.
        if ((null == obj) || !(obj.getClass().equals(getClass()))) {
            return false;
        }

        Rect2 rBounds = (Rect2) obj;

        return (left == rBounds.left) && (top == rBounds.top) &&
        (width == rBounds.width) && (height == rBounds.height);
    }

    /**
     * Gets the top Y coordinate.
     *
     * @return The bounds' top Y coordinate
     */
    @Override
    public int getTop() {
        return top;
    }

    /**
     * Gets the object's hash code value.
     *
     * @return The object's hash code value
     */
    @Override
    public int hashCode() {
        // Equal rectangles give equal sums. Different ones can collide, e.g. (1,0,0,0) and
        // (0,1,0,0).
        return left + top + width + height;
    }

    /**
     * Gets a description of the object.
     *
     * @return The string describing the object
     */
    @Override
    public String toString() {
        // For example "geometry.Rect2[1,2,3,4]" for left 1, top 2, width 3, height 4.
        return getClass().getName() + "[" + left + "," + top + "," + width +
        "," + height + "]";
    }
}
