/*
 * Handles a pending task for the setup wizard: a cancel clears the requested flag and redraws the
 * page, while a result is only stored, with no redraw.
 */
package app.ui;

final class ViewListener implements ResultListener {
    final SetupWizardScreen owner;

    ViewListener(SetupWizardScreen setupWizardScreen) {
        this.owner = setupWizardScreen;
    }

    @Override
    public void onCancel() {
        this.owner.requested = false;
        this.owner.showWizardPage();
    }

    @Override
    public void onResult(PendingTask t) {
        this.owner.pendingTask = t;
    }
}
