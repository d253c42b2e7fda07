/*
 * Action whose execute resets the map callbacks and then posts a ResetCallback tied to this
 * action.
 */
package app.handlers;

import client.Notifier;
import callbacks.MapCallbacks;

public class ClearingAction extends BaseAction {
	public ClearingAction(Notifier notifier, MapCallbacks api, AccountSetting accountState,
			boolean hint) {
		super(notifier, api, accountState, hint);
	}

	@Override
	protected void execute() {
		api.reset();
		api.post(new ResetCallback(this));
	}
}
