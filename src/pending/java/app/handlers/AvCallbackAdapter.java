/*
 * Transfer callback for the location-history handler: an error shows one of two messages chosen by
 * reason code, and received text becomes field 0 of the account's own device before the account is
 * saved.
 */
package app.handlers;

import app.model.StringTable;

final class AvCallbackAdapter implements TransferCallback {
	final LocationHistoryHandler handler;

	AvCallbackAdapter(LocationHistoryHandler owner) {
		handler = owner;
	}

	@Override
	public void onError(int reason) {
		switch (reason) {
		// Reason 7 gets its own message; every other reason shares one.
		case 7:
			handler.ui.showMessage(StringTable.getString(330));
			break;
		default:
			handler.ui.showMessage(StringTable.getString(278));
		}
	}

	@Override
	public void onText(String text) {
		Device file = handler.account.getRecords().getOwnDevice();
		file.setField(0, text);
		// The note is cleared together with the new field so both changes go into the same save.
		file.setNote((String) null);
		handler.account.save();
	}

	@Override
	public void onBytes(byte[] data) {
		throw new IllegalStateException();
	}
}
