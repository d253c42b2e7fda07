/*
 * Relays a loader's results to a LocationWizard: a settings change sets the wizard's state to -1,
 * and returned items set state 7.
 */
package app.ui3;

import app.locationhistory.SettingsCallback;
import app.tags.ProtoMessage;

import java.util.Vector;

public class CacheLoaderListener implements SettingsCallback {
    final LocationWizard owner;

    protected CacheLoaderListener(LocationWizard wizard) {
        this.owner = wizard;
    }

    @Override
    public void onSettingChanged(long requestId) {
        this.owner.setState(-1);
    }

    @Override
    public void onResponseItems(ProtoMessage message, Vector items, long requestId) {
        // Both fields are assigned before setState(7), so they are in place when the state
        // changes.
        this.owner.defaultItem = message;
        this.owner.items = items;
        this.owner.setState(7);
    }
}
