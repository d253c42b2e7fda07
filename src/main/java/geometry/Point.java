package geometry;

/** A point with integer coordinates. */
public final class Point {
    /** X coordinate. */
    public int x;

    /** Y coordinate. */
    public int y;

    /** Constructs a Point object with default X and Y coordinates. */
    public Point() {
    }

    /**
     * Constructs a Point object with the specified coordinates.
     *
     * @param x1 The X coordinate
     * @param y1 The Y coordinate
     */
    public Point(int x1, int y1) {
        // The no-argument constructor leaves both coordinates at the int default of 0.
        x = x1;
        y = y1;
    }

    /**
     * Gets the X coordinate of the Point.
     *
     * @return The X coordinate
     */
    public int getX() {
        return x;
    }

    /**
     * Sets the location specified by the X and Y coordinates.
     *
     * @param x1 The X coordinate
     * @param y1 The Y coordinate
     */
    public void setLocation(int x1, int y1) {
        x = x1;
        y = y1;
    }

    /**
     * Gets the Y coordinate of the Point.
     *
     * @return The Y coordinate
     */
    public int getY() {
        return y;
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
        // Only another Point of the same runtime class can be equal.
        if ((null == obj) || !(obj.getClass().equals(getClass()))) {
            return false;
        }

        Point point = (Point) obj;

        return (x == point.x) && (y == point.y);
    }

    /**
     * Gets the object's hash code value.
     *
     * @return The object's hash code value
     */
    @Override
    public int hashCode() {
        // The sum agrees with equals, but swapped coordinates such as (1,2) and (2,1) hash alike.
        return x + y;
    }

    /**
     * Gets a description of the object.
     *
     * @return The string describing the object
     */
    @Override
    public String toString() {
        return getClass().getName() + "[" + x + "," + y + "]";
    }
}
