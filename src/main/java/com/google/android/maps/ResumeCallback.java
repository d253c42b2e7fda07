package com.google.android.maps;

import com.google.googlenav.android.ActionCallback;

/**
 * Action called to complete the restart of the activity.
 *
 */
final class ResumeCallback implements ActionCallback {

	private final MapsActivity activity;

	ResumeCallback(MapsActivity activity) {
		super();
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.google.googlenav.android.ActionCallback#onComplete()
	 */
	@Override
	public void onComplete() {
		// Runs once the locale set in onResume has been applied, and redraws the map for it.
		activity.refreshView();
	}
}
