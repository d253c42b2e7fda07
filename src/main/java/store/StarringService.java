package store;

import app.model.StateListener;

import java.util.Vector;

public interface StarringService extends StateListener {
    void logAction(String action, String itemName);

    void scheduleFetch(String url);

    ItemStore getItems();

    /**
     * StarManager asks the service to ensure a remote starred group.
     */
    void requestSync();

    /** Puts the name first among the starred places opened lately. */
    void addRecent(String name);

    /** The names of the starred places opened so far, oldest first. */
    Vector getHistory();
}
