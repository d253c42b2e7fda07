/*
 * Tap listener bound to a LayerManager: each tap logs whether the animations feature is enabled,
 * opens the manager's panel for that manager with the flag true, and reports the tap as handled.
 */
package app.browser.layer;

import logging.Logger;
import app.prefs.Features;
import app.widgets.TapEvent;
import app.widgets.TapListener;

final class ActionTrigger extends TapListener {
    final LayerManager manager;

    ActionTrigger(LayerManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onTap(TapEvent e) {
        Logger.log((short) 71, "u", "" + Features.animations.isEnabled());
        this.manager.panel.open(this.manager, true);
        return true;
    }
}
