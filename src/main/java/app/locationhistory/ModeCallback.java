package app.locationhistory;

/**
 * Told how a change of the location reporting mode ended; the code is the server's state for it
 * (0 done, 1 refused, 2 nothing to change).
 */
public interface ModeCallback {
    public void onReload(int result);
}
