package com.google.android.maps;

import android.os.Bundle;

import com.google.googlenav.android.ActionCallback;

/**
 * Action called to complete the initialization of the first instance of the
 * activity.
 *
 */
final class StartupCallback implements ActionCallback {

	private final MapsActivity activity;
	private final Bundle savedState;

	StartupCallback(MapsActivity activity, Bundle savedState) {
		super();
		this.activity = activity;
		this.savedState = savedState;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.google.googlenav.android.ActionCallback#onComplete()
	 */
	@Override
	public void onComplete() {
		// initialize must come first, since it builds the views and handler that refreshView
		// starts. savedState decides whether this counts as a first launch, whose start intent
		// recordStartupDuration then processes.
		activity.initialize(savedState);
		activity.refreshView();
		activity.recordStartupDuration();
		activity.logStartup();
	}
}
