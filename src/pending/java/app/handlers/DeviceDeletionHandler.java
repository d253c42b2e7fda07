/*
 * Deletion listener that, for each deleted device, drops it from the shared device list and resets
 * it and any account record with the same id, then saves the account and sends one change notice.
 */
package app.handlers;

import client.DeletionListener;

import java.util.Vector;

final class DeviceDeletionHandler implements DeletionListener {
	final LocationHistoryHandler handler;
	final Vector devices;

	DeviceDeletionHandler(LocationHistoryHandler owner,
			Vector devices) {
		handler = owner;
		this.devices = devices;
	}

	private void resetDevice(Device d) {
		d.setStatus(-1);
		d.reset();
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onDeleted(Vector map) {
		int m = 0;
		while (m < map.size()) {
			Device d = (Device) map.elementAt(m);
			devices.removeElement(d);
			resetDevice(d);
			// The account copy is looked up by id because it need not be the same object as the
			// deleted one.
			Device t = handler.account.getRecords().findDevice(d.getId());
			if (t != null) {
				resetDevice(t);
			}
			m++;
		}
		handler.account.save();
		handler.account.notifyChanged((byte) 3);
	}
}
