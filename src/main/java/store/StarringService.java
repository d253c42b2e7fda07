package store;

import app.model.StateListener;

public interface StarringService extends StateListener {
    void logAction(String action, String itemName);

    void scheduleFetch(String url);

    ItemStore getItems();

    /**
     * StarManager asks the service to ensure a remote starred group.
     */
    void requestSync();
}
