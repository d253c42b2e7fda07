/*
 * Mode callback that shows one fixed string-table message through the map controller when a reload
 * reports status zero; any other status shows nothing.
 */
package app.handlers;

import app.locationhistory.ModeCallback;
import app.model.StringTable;
import app.ui4.MapController;

public class ToastCallback implements ModeCallback {
	private final MapController toaster;

	public ToastCallback(MapController context) {
		toaster = context;
	}

	@Override
	public void onReload(int status) {
		if (status == 0) {
			toaster.showMessage(StringTable.getString(299));
		}
	}
}
