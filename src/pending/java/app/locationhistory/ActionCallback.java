package app.locationhistory;

import logging.Logger;
import app.model.StateManager;
import app.net.EventBus;
import app.ui3.SelectionCallback;

/**
 * Covers the three outcomes of the terms dialog. Each one logs and dismisses the owner's
 * controller.
 */
final class ActionCallback implements SelectionCallback {
    final TermsCheckTask owner;

    ActionCallback(TermsCheckTask owner) {
        this.owner = owner;
    }

    /**
     * Open and close both suspend everything before dismissing.
     */
    @Override
    public void open() {
        Logger.log((short) 61, "a", "roi");
        StateManager.getInstance().suspendAll();
        this.owner.controller.dismiss();
    }

    /**
     * Posts a StatusRequest with the chosen option. Its ReloadCallback reloads the setting only
     * while still in progress.
     */
    @Override
    public void select(int option) {
        Logger.log((short) 61, "a", "oi");
        this.owner.controller.dismiss();
        EventBus.getInstance().post(new StatusRequest(true, option, 0, this.owner.connection, new ReloadCallback(this.owner.setting)));
    }

    @Override
    public void close() {
        Logger.log((short) 61, "a", "coi");
        StateManager.getInstance().suspendAll();
        this.owner.controller.dismiss();
    }
}
