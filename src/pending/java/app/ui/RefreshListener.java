/*
 * Handles every refresh request by redrawing the owning setup wizard's page through
 * showWizardPage.
 */
package app.ui;

import app.refresh.Refreshable;

final class RefreshListener implements Refreshable {
    final SetupWizardScreen owner;

    RefreshListener(SetupWizardScreen setupWizardScreen) {
        this.owner = setupWizardScreen;
    }

    @Override
    public void refresh() {
        this.owner.showWizardPage();
    }
}
