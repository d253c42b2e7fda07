package app.locationhistory;

import app.ui3.RefreshCallback;

import java.util.Vector;

/**
 * Answer of the invitation list (command 300): each item the user acted on leaves the shown list
 * and is reset, along with the layer's own item of the same key, and the friend list is fetched
 * again, as command 320 does. Closing the list with nothing done changes nothing.
 */
final class PendingRemovalCallback implements RefreshCallback {
    final ActionHandler owner;
    final Vector items;

    PendingRemovalCallback(ActionHandler owner, Vector items) {
        this.owner = owner;
        this.items = items;
    }

    private void reset(MessageItem item) {
        item.setStatus(-1);
        item.clearTags();
    }

    @Override
    public void onRefresh() {
    }

    /**
     * The layer is notified once, after the whole batch.
     */
    @Override
    public void onItemsLoaded(Vector handled) {
        for (int i = 0; i < handled.size(); i++) {
            MessageItem item = (MessageItem) handled.elementAt(i);
            this.items.removeElement(item);
            reset(item);
            MessageItem stored = this.owner.account.getItems().getById(item.getMessageKey());
            if (stored != null) {
                reset(stored);
            }
        }
        this.owner.account.reloadState();
        this.owner.reporter.fetchLocation(null);
    }
}
