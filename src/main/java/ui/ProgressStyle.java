package ui;

/**
 * How a progress indicator is shown while a task runs: DEFAULT shows the progress of the task,
 * SPINNER only an indeterminate spinner.
 */
public final class ProgressStyle {
  public static final ProgressStyle DEFAULT = new ProgressStyle(false);
  public static final ProgressStyle SPINNER = new ProgressStyle(true);

  /** True when no progress amount is shown. */
  public final boolean indeterminate;

  private ProgressStyle(boolean indeterminate) {
    this.indeterminate = indeterminate;
  }
}
