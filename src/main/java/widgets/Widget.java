package widgets;

/**
 * A dialog that shows a line of text in place while it is open, such as the progress line a
 * result list refreshes on its timer.
 */
public interface Widget {
  void show(String text);
}
