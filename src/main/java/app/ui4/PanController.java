/*
 * Drives a panning preview for a MapView. An offscreen image twice the requested size is built
 * lazily, then painted centered on a tile and shifted by the drag offset. applyOffset adds the
 * same offset to points while this object is the host's coordinate mapper. A pointer-down
 * registers the mapper; endDrag unregisters it and pans the host; reset drops the image.
 */
package app.ui4;

import app.core.AppContext;
import app.input.MotionSample;
import app.map.CoordinateMapper;
import app.map.MapView;
import app.text.Canvas2;
import app.text.Image;
import geometry.Point;

public class PanController implements CoordinateMapper {

  private static final int maxOffset;
  private CanvasBounds cachedTile;
  private Canvas2 graphics;
  protected Image image;
  private final Point offset;
  private Point dragOrigin;
  protected boolean dragging;
  protected final MapView host;

  public PanController(MapView host) {
    this.offset = new Point();
    this.dragOrigin = new Point();
    this.dragging = false;
    this.host = host;
  }

  /**
   * Doubles a size, so scale(240) returns 480; both offscreen dimensions use it.
   */
  public static int scale(int x) {
    return 2 * x / 1;
  }

  /**
   * Bounds are inclusive on both axes: with maxOffset m, (m, -m) lies inside and (m + 1, 0) lies
   * outside.
   */
  public static boolean withinBounds(int dx, int dy) {
    return dx >= -maxOffset && dx <= maxOffset && dy >= -maxOffset && dy <= maxOffset;
  }

  /**
   * Builds only while image is null, so later calls with other sizes keep the first image until
   * reset clears it.
   */
  private void ensureLoaded(int requestedWidth, int requestedHeight) {
    if (image == null) {
      int scaledWidth = scale(requestedWidth);
      int scaledHeight = scale(requestedHeight);
      image = AppContext.getInstance().getImageFactory().createImage(scaledWidth, scaledHeight, false);
      graphics = image.getGraphics();
      cachedTile = CanvasBounds.newInstance(graphics, scaledWidth, scaledHeight);
    }
  }

  public CanvasBounds getTile(int width, int height) {
    ensureLoaded(width, height);
    return cachedTile;
  }

  public void onPointerEvent(MotionSample event1, MotionSample event2) {
  }

  public void handleInput(MotionSample event, boolean toplevel) {
    // Pointer-down installs this object as the host's coordinate mapper and records the drag
    // origin.
    if (event.isPointerDown()) {
      host.setCoordinateMapper(this);
      dragOrigin.setLocation(event.getX(), event.getY());
      dragging = true;
    } else if (event.isActionUp() && dragging) {
      int dx = event.getX() - dragOrigin.x;
      int dy = event.getY() - dragOrigin.y;
      // the offset only follows once the pointer has left the small threshold around it
      if (!withinBounds(dx - offset.x, dy - offset.y)) {
        offset.setLocation(dx, dy);
      }
    } else if (event.isPointerMove() && dragging) {
      endDrag(-offset.x, -offset.y);
    }
  }

  @Override
  public void applyOffset(Point point) {
    point.x += offset.x;
    point.y += offset.y;
  }

  public void paint(CanvasBounds tile) {
    Canvas2 g = tile.getOverlay();
    g.setColor(0xDED7D6);
    int tileWidth = tile.getWidth();
    int tileHeight = tile.getHeight();
    g.fillRect(0, 0, tileWidth, tileHeight);
    // Centers the larger image on the tile: a 480-wide image on a 240-wide tile starts at x = -120
    // plus offset.x.
    int xPos = (tileWidth - image.getWidth()) / 2 + offset.x;
    int yPos = (tileHeight - image.getHeight()) / 2 + offset.y;
    g.drawImage(image, xPos, yPos);
  }

  public boolean isDragging() {
    return dragging;
  }

  @Override
  public int scaleFor(int value) {
    return host.getZoom().scaleFor(value);
  }

  public boolean isEnabled() {
    return false;
  }

  public void reset() {
    image = null;
    graphics = null;
    cachedTile = null;
  }

  /**
   * Clears dragging and the host's mapper before panning by (dx, dy). Offset and origin are zeroed
   * last, so the next drag starts from zero.
   */
  public final void endDrag(int dx, int dy) {
    dragging = false;
    host.setCoordinateMapper((CoordinateMapper) null);
    host.panTo(dx, dy);
    offset.setLocation(0, 0);
    dragOrigin.setLocation(0, 0);
  }

  public boolean isUnloaded() {
    return image == null;
  }

  public int getOffsetX() {
    return offset.x;
  }

  public int getOffsetY() {
    return offset.y;
  }

  static {
    // Computed once at class load from AppContext.scale(3).
    maxOffset = AppContext.getInstance().scale(3);
  }
}
