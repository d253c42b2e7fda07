package app.images;

import app.text.Canvas2;
import app.ui.ImageView;
import app.ui4.DrawableHolder;
import app.ui4.LayoutFactory;

/**
 * An ImageView whose image is loaded later: each layout and paint asks the factory for the
 * source's image again (or takes the holder's own drawable when there is no factory), so a
 * placeholder is replaced once the real image has arrived.
 */
public class LazyImageView extends ImageView {
  private final DrawableHolder source;
  private final LayoutFactory factory;

  public LazyImageView(DrawableHolder source, LayoutFactory factory) {
    super(null);
    this.source = source;
    this.factory = factory;
    reload();
  }

  /**
   * @return true when the image changed
   */
  private boolean reload() {
    return setImage(factory != null ? factory.createView(source) : source.getDrawable());
  }

  public int getPreferredWidth() {
    reload();
    return super.getPreferredWidth();
  }

  public int getPreferredHeight() {
    reload();
    return super.getPreferredHeight();
  }

  protected void paintContent(Canvas2 g, int x, int y) {
    reload();
    super.paintContent(g, x, y);
  }
}
