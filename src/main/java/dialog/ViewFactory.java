package dialog;

import app.dialogs.ActionHandler;
import app.ui4.ComponentSpec;

/**
 * Makes the views that show over the map. The activity installs the platform's factory; until
 * then getInstance returns null.
 */
public abstract class ViewFactory {
  private static ViewFactory instance;

  public static ViewFactory getInstance() {
    return instance;
  }

  public static void setViewFactory(ViewFactory factory) {
    instance = factory;
  }

  /**
   * Shows the touchscreen button of the given type (1 to 13) at x, y.
   */
  public abstract ViewHandle createTouchscreenButton(int x, int y, int type,
      ActionHandler handler);

  /**
   * Makes a new view for one row.
   */
  public abstract ViewHandle createRowView(ComponentSpec spec, ActionHandler handler);

  /**
   * Binds one row to the shared template view.
   */
  public abstract ViewHandle bindTemplate(ComponentSpec spec, ActionHandler handler,
      boolean selected);

  /**
   * Binds a row and its detail row to the shared template view.
   */
  public abstract ViewHandle bindTemplatePair(ComponentSpec specA, ComponentSpec specB,
      ActionHandler handler, boolean selected);
}
