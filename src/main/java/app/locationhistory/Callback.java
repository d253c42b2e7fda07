package app.locationhistory;

/**
 * Registered through command 323: gets the friend list now and each time command 329 pushes it
 * again.
 */
public interface Callback {
    void onListUpdated(ItemList list);
}
