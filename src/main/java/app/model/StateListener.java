package app.model;

/**
 * A lifecycle listener that {@link StateManager} registers under its class.
 */
public interface StateListener
        extends LifecycleListener {
    /**
     * StateManager.hasActiveState reports true while any listener returns true here.
     */
    public boolean isIdle();

    public void promptSignIn();

    public void attach(LifecycleListener listener);
}
