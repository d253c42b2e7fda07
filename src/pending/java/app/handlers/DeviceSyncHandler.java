/*
 * Sync listener that updates the handler's device list only when a sync returned at least one
 * compatible or incompatible device; failed syncs are ignored.
 */
package app.handlers;

import client.SyncListener;

import java.util.Vector;

final class DeviceSyncHandler implements SyncListener {
	final LocationHistoryHandler handler;

	DeviceSyncHandler(LocationHistoryHandler owner) {
		handler = owner;
	}

	@Override
	public void onSyncFailed() {
	}

	@Override
	public void onSynced(Vector compatible,
			Vector incompatible) {
		if (compatible.size() > 0 || incompatible.size() > 0) {
			handler.deviceList.update(null);
		}
	}
}
