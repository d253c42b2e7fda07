package com.google.android.maps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives notification of changes to the device dock state.
 *
 */
final class DockStateReceiver extends BroadcastReceiver {

	private final MapsActivity activity;

	DockStateReceiver(MapsActivity activity) {
		super();
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 is returned when the extra is absent. It matches no dock state, so nothing is
		// changed.
		int dockState = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);
		// Cancel the broadcast result when docked in a car.
		if (dockState == Intent.EXTRA_DOCK_STATE_CAR) {
			setResultCode(Activity.RESULT_CANCELED);
		}
	}
}
