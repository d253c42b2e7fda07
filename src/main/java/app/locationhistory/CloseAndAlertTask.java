/*
 * Runnable that makes the controller's handler go back, then opens string-table entry 508 through
 * the controller's context.
 */
package app.locationhistory;

import app.model.StringTable;

final class CloseAndAlertTask
implements Runnable {
    final AbstractLocationSetting controller;

    CloseAndAlertTask(AbstractLocationSetting abstractLocationSetting) {
        this.controller = abstractLocationSetting;
    }

    public void run() {
        this.controller.handler.handleBack();
        this.controller.context.openKey(StringTable.getString(508));
    }
}
