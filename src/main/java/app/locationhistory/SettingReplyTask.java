package app.locationhistory;

import callbacks.MapCallbacks;
import app.ui3.MainController;

/**
 * Runs once the server has answered a setting's check: an accepted setting is committed,
 * otherwise execute() runs.
 */
public abstract class SettingReplyTask
implements Runnable {
    protected final MainController context;
    protected final MapCallbacks sink;
    protected final AbstractLocationSetting controller;
    private final boolean accepted;

    public SettingReplyTask(MainController mainController, MapCallbacks mapCallbacks, AbstractLocationSetting abstractLocationSetting, boolean accepted) {
        this.context = mainController;
        this.sink = mapCallbacks;
        this.controller = abstractLocationSetting;
        this.accepted = accepted;
    }

    protected abstract void execute();

    @Override
    public void run() {
        // The check has answered: the message shown while it ran closes.
        this.context.pauseMain();
        if (this.accepted) {
            this.controller.commit();
        } else {
            this.execute();
        }
    }
}
