package app.locationhistory;

import app.ui3.MainController;
import callbacks.MapCallbacks;

/**
 * Runs after the location terms check: when the server has the terms accepted it commits the
 * setting, otherwise it opens the terms choice screen, whose answers TermsChoiceCallback handles.
 */
public class TermsCheckTask extends SettingReplyTask {
    public TermsCheckTask(MainController mainController, MapCallbacks callbacks,
            AbstractLocationSetting setting, boolean accepted) {
        super(mainController, callbacks, setting, accepted);
    }

    @Override
    protected void execute() {
        this.context.setSelectionCallback(new TermsChoiceCallback(this));
    }
}
