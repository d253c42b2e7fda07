package dialog;

import app.dialogs.ActionArgs;
import app.input.KeyPress;
import app.input.MotionSample;
import app.screen.TimedScreen;
import app.ui4.CanvasBounds;
import geometry.Point;

/**
 * A view that the ViewFactory shows over the map: a touchscreen button, an indicator or a bound
 * template row. The handle is the ActionArgs that its clicks are reported with.
 */
public interface ViewHandle extends ActionArgs, TimedScreen {

  /**
   * Places the view at the given point of the canvas and shows it.
   */
  void paint(Point point, CanvasBounds bounds);

  /**
   * @return true if the view consumed the motion
   */
  boolean handleMotion(MotionSample sample);

  /**
   * @return true if the view consumed the key
   */
  boolean processKey(KeyPress key);

  /**
   * @return true if the view keeps a fixed place on the screen instead of following the map
   */
  boolean isScreenAnchored();

  /**
   * @return the width and height of the view
   */
  int[] getExtent();

  /**
   * @return true if the screen point lies inside the view
   */
  boolean contains(int x, int y);

  void setEnabled(boolean enabled);

  /**
   * Removes the view from the screen.
   */
  void dispose();

  /**
   * Called after the view's click has been handled.
   */
  void onRelease();
}
