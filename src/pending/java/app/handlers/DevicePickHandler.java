/*
 * Device picker listener: cancelling refreshes the account with false, a null pick shows a
 * message, and any other pick opens dialog 316 for that device.
 */
package app.handlers;

import client.DevicePickerListener;
import client.RemoteDevice;
import app.model.StringTable;

final class DevicePickHandler implements DevicePickerListener {
	final LocationHistoryHandler handler;

	DevicePickHandler(LocationHistoryHandler owner) {
		handler = owner;
	}

	@Override
	public void onCancel() {
		handler.account.refresh(false);
	}

	@Override
	public void onDeviceSelected(RemoteDevice device) {
		if (device == null) {
			handler.ui.showMessage(StringTable.getString(363));
		} else {
			handler.showDialog(316, -1, device);
		}
	}
}
