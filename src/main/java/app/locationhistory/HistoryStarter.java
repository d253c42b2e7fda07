package app.locationhistory;

import callbacks.MapCallbacks;
import app.ui3.MainController;

public class HistoryStarter extends SettingReplyTask {
    public HistoryStarter(MainController mainController, MapCallbacks callbacks, AbstractLocationSetting setting, boolean accepted) {
        super(mainController, callbacks, setting, accepted);
    }

    /**
     * The context is opened with PrivacyCallbacks bound to this task. Construction arguments go to
     * SettingReplyTask unchanged.
     */
    @Override
    protected void execute() {
        this.context.setHomeCallback(new PrivacyCallbacks(this));
    }
}
