package app.locationhistory;

import callbacks.MapCallbacks;
import app.ui3.MainController;

/**
 * Base for tasks that either run execute() inline or hand their controller to the dispatcher.
 */
public abstract class AsyncTask
implements Runnable {
    protected final MainController context;
    protected final MapCallbacks sink;
    protected final AbstractLocationSetting controller;
    private final boolean async;

    public AsyncTask(MainController mainController, MapCallbacks mapCallbacks, AbstractLocationSetting abstractLocationSetting, boolean bl) {
        this.context = mainController;
        this.sink = mapCallbacks;
        this.controller = abstractLocationSetting;
        this.async = bl;
    }

    protected abstract void execute();

    @Override
    public void run() {
        // The check has answered: the message shown while it ran closes.
        this.context.pauseMain();
        // When async, execute() is not called here. The controller goes to dispatchController
        // instead.
        if (this.async) {
            this.controller.commit();
        } else {
            this.execute();
        }
    }
}
