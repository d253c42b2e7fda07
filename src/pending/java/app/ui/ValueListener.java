/*
 * Stores each chosen value as the wizard's profile, redraws the page, and never allows dismissing.
 */
package app.ui;

import app.choice.Choice;
import app.strings.Place;

final class ValueListener implements ResultListener2 {
    final SetupWizardScreen owner;

    ValueListener(SetupWizardScreen setupWizardScreen) {
        this.owner = setupWizardScreen;
    }

    @Override
    public boolean canDismiss() {
        return false;
    }

    @Override
    public void onValue(Place table, Long key, Choice value) {
        // lastInput is saved before the redraw and restored after it, so showWizardPage cannot
        // leave it changed.
        String saved = this.owner.lastInput;

        this.owner.profile = value;
        this.owner.showWizardPage();

        this.owner.lastInput = saved;
    }
}
