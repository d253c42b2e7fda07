package app.handlers;

import app.model.StringTable;
import core.Toaster;

public class ToastCallback implements StatusCallback {
	private final Toaster toaster;

	public ToastCallback(Toaster context) {
		toaster = context;
	}

	@Override
	public void onResult(int status) {
		// Only status 0 shows a toast; other statuses stay silent.
		if (status == 0) {
			toaster.showToast(StringTable.getString(299));
		}
	}
}
