package app.locationhistory;

import logging.Logger;
import app.model.StateManager;
import app.handlers.ReportPacket;
import app.net.EventBus;
import app.ui3.SelectionCallback;

/**
 * Covers the three outcomes of the terms dialog. Each one logs and dismisses the owner's
 * controller.
 */
final class TermsChoiceCallback implements SelectionCallback {
    final TermsCheckTask owner;

    TermsChoiceCallback(TermsCheckTask owner) {
        this.owner = owner;
    }

    /**
     * Open and close both sign out before dismissing.
     */
    @Override
    public void open() {
        Logger.log((short) 61, "a", "roi");
        StateManager.getInstance().signOut();
        this.owner.context.refresh();
    }

    /**
     * Posts a ReportPacket with the chosen option. Its ReloadCallback reloads the setting only
     * while still in progress.
     */
    @Override
    public void select(int option) {
        Logger.log((short) 61, "a", "oi");
        this.owner.context.refresh();
        EventBus.getInstance().post(new ReportPacket(true, option, 0, this.owner.sink, new ReloadCallback(this.owner.controller)));
    }

    @Override
    public void close() {
        Logger.log((short) 61, "a", "coi");
        StateManager.getInstance().signOut();
        this.owner.context.refresh();
    }
}
