package app.core;

/**
 * Told when a TimeoutTask it scheduled runs out.
 */
public interface TimeoutListener {
    public void onTimeout(TimeoutTask task);
}
