/*
 * Static helpers that each log one fixed category and action pair with event code 81 through
 * Logger. The class cannot be instantiated.
 */
package app.handlers;

import logging.Logger;

public class StatsEvents {
	private StatsEvents() {
	}

	public static void reportPrimary() {
		report("bl", "bbp");
	}

	private static void report(String category, String action) {
		Logger.log((short) 81, category, action);
	}

	public static void reportSecondary() {
		report("bl", "p");
	}

	public static void reportTertiary() {
		report("bl", "l");
	}

	public static void reportQuaternary() {
		report("sstp", "bp");
	}
};
