package app.core;

/**
 * A screen that keeps cursors saved for its other states and drops them when asked.
 */
public interface ResultListener
{
    /**
     * drop the saved cursors of the states that are not current
     *
     * @param append flag
     */
    void updateSavedSelections(boolean append);
}
