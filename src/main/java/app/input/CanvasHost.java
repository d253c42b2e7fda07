package app.input;

/**
 * The view that map content is drawn on: work for the drawing thread is posted to it.
 */
public interface CanvasHost {
  /** Runs the runnable on the view's thread; before a view exists it waits for one. */
  void post(Runnable runnable);
}
