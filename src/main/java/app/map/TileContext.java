package app.map;

import app.text.Image;

/**
 * What one tile overlay has drawn for one map tile: the image it rendered and the state key it
 * rendered it for. A new context is pending until the overlay first renders it; a context whose
 * tile left the store is complete and is not drawn again.
 */
public class TileContext {
  private final Tile tile;
  private Image image;
  private int state;
  private boolean rendered;
  private boolean released;
  private boolean redraw;

  public TileContext(Tile tile) {
    this.tile = tile;
  }

  public Tile getTile() {
    return tile;
  }

  public synchronized int getState() {
    return state;
  }

  public synchronized void setState(int state) {
    this.state = state;
    rendered = true;
  }

  /**
   * Keeps the image rendered for the state key. With resize, an image of another size than the
   * tile is scaled to the tile.
   */
  public synchronized void setImage(Image image, int state, boolean resize) {
    if (resize && image != null
        && (image.getWidth() != Tile.SIZE || image.getHeight() != Tile.SIZE)) {
      image = image.scale(Tile.SIZE, Tile.SIZE);
    }
    this.image = image;
    this.state = state;
    rendered = true;
    redraw = true;
  }

  public synchronized Image getImage() {
    return image;
  }

  /** Forgets the image; the context renders again from state 0. */
  public synchronized void clearImage() {
    image = null;
    state = 0;
    rendered = false;
  }

  /** Asks for the map to be drawn again with this context's new content. */
  public synchronized void requestRedraw() {
    redraw = true;
  }

  /** True once after a new image or a redraw request; the store then repaints the map. */
  synchronized boolean takeRedraw() {
    boolean r = redraw;
    redraw = false;
    return r;
  }

  /** Not rendered since it was made or cleared. */
  public synchronized boolean isPending() {
    return !rendered;
  }

  /** Its tile left the store: nothing more is drawn into it. */
  public synchronized boolean isComplete() {
    return released;
  }

  synchronized void release() {
    released = true;
    image = null;
  }
}
