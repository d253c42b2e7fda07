/*
 * Confirm listener bound to one device: confirming asks the handler to remove it, while declining
 * or dismissing does nothing.
 */
package app.handlers;

import client.ConfirmListener;

final class DeviceRemovalConfirmHandler implements ConfirmListener {
	final LocationHistoryHandler handler;
	final Device device;

	DeviceRemovalConfirmHandler(LocationHistoryHandler owner,
			Device t) {
		handler = owner;
		device = t;
	}

	@Override
	public void onConfirm() {
		handler.removeDevice(device);
	}

	@Override
	public void onDecline() {
	}

	@Override
	public void onDismiss() {
	}
}
