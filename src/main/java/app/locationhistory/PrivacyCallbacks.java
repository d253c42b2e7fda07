/*
 * Selection callbacks for a HistoryStarter. open and close both sign out through StateManager and
 * refresh the owner's context. select posts a PrivacyUpdateMessage that enables the chosen value,
 * with a ReloadCallback over the owner's controller.
 */
package app.locationhistory;

import app.model.StateManager;
import app.net.EventBus;
import app.ui3.SelectionCallback;

final class PrivacyCallbacks implements SelectionCallback {
    final HistoryStarter owner;

    PrivacyCallbacks(HistoryStarter o) {
        owner = o;
    }

    @Override
    public void open() {
        StateManager.getInstance().signOut();
        owner.context.refresh();
    }

    @Override
    public void select(int valueId) {
        EventBus.getInstance().post(new PrivacyUpdateMessage(true, valueId,
                owner.sink, new ReloadCallback(owner.controller)));
    }

    @Override
    public void close() {
        StateManager.getInstance().signOut();
        owner.context.refresh();
    }
}
