/*
 * Transfer listener that shows a failure or success message and posts TransferFailedTask or
 * TransferDoneTask to the map callbacks; success also dismisses any open progress dialog.
 */
package app.handlers;

import app.model.StringTable;

final class RemoteTransferHandler extends TransferAdapter {
	final LocationHistoryHandler handler;

	RemoteTransferHandler(LocationHistoryHandler owner) {
		handler = owner;
	}

	@Override
	public void onError(int circleID) {
		handler.ui.showMessage(StringTable.getString(276));
		handler.api.post(new TransferFailedTask(this));
	}

	@Override
	public void onBytes(byte[] bytes) {
		handler.ui.showMessage(StringTable.getString(370));

		if (handler.dialogs.getProgressDialog() != null) {
			handler.dialogs.getProgressDialog().dismiss();
		}
		handler.api.post(new TransferDoneTask(this));
	}
}
