package app.ui4;

/**
 * Listener for changes in command sets. See MenuCommandSet.
 */
public interface MenuChangeListener {
    /**
     * Called when the command set has been invalidated.
     */
    public abstract void onChanged(MenuCommandSet ms);
}
