package geometry;

/** A rectangle on the screen, read through its edges and size. */
public interface Bounds {
    int getLeft();

    int getTop();

    int getRight();

    int getBottom();

    int getWidth();

    int getHeight();
}
