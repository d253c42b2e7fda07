package com.google.android.maps;

/**
 * Enumeration that describes the different kinds of startup scenarios.
 *
 */
enum StartupType {

	/**
	 * No startup.
	 */
	STARTUP_TYPE_NONE,

	/**
	 * Cold startup.
	 */
	STARTUP_TYPE_COLD,

	/**
	 * Activity created while the application state already existed.
	 */
	STARTUP_TYPE_AFTER_BACK,

	/**
	 * Activity restarted after being stopped.
	 */
	STARTUP_TYPE_HOT,
}
