package photocache;

/**
 * Where a friend's photo sits inside the marker frame drawn for the friend on the map, relative
 * to the frame's top-left corner.
 */
public final class PhotoLayout {

  /** The frame border on the left. */
  public static final int OFFSET_X = 2;

  /** The frame border on the top. */
  public static final int OFFSET_Y = 2;

  private PhotoLayout() {
  }
}
