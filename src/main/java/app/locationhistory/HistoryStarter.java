package app.locationhistory;

import callbacks.MapCallbacks;
import app.ui3.MainController;

public class HistoryStarter extends AsyncTask {
    public HistoryStarter(MainController mainController, MapCallbacks callbacks, AbstractLocationSetting setting, boolean async) {
        super(mainController, callbacks, setting, async);
    }

    /**
     * The context is opened with PrivacyCallbacks bound to this task. Construction arguments go to
     * AsyncTask unchanged.
     */
    @Override
    protected void execute() {
        this.context.setHomeCallback(new PrivacyCallbacks(this));
    }
}
