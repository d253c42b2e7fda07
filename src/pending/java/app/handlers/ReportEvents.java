/*
 * Static helpers that log analytics events with code 61 through Logger, most under category "a"
 * with a fixed action and two under "fp". reportState builds a pipe-delimited string from a
 * DisplayMode and logs it under category "p".
 */
package app.handlers;

import logging.Logger;
import app.strings.DisplayMode;

public class ReportEvents {
	private ReportEvents() {
	}

	private static void report(String s, String s1) {
		Logger.log((short) 61, s, s1);
	}

	public static void reportMv() {
		report("a", "mv");
	}

	public static void reportLv() {
		report("a", "lv");
	}

	public static void reportEp() {
		report("a", "ep");
	}

	public static void reportVp() {
		report("a", "vp");
	}

	public static void reportAf() {
		report("a", "af");
	}

	public static void reportBp() {
		report("a", "bp");
	}

	public static void reportSol() {
		report("a", "sol");
	}

	public static void reportRm() {
		report("a", "rm");
	}

	public static void reportSf() {
		report("a", "sf");
	}

	public static void reportFmv() {
		report("a", "fmv");
	}

	public static void reportState(DisplayMode mlmode) {
		StringBuffer atom = new StringBuffer();
		atom.append("|");
		atom.append("s").append("=");

		// Types 3, 1 and 2 map to l, m and p; any other type returns before anything is logged.
		byte value = mlmode.getType();
		if (value == 3) {
			atom.append("l");
		} else if (value == 1) {
			atom.append("m");
		} else {
			if (value != 2) {
				return;
			}
			atom.append("p");
		}

		atom.append("|");
		atom.append("t").append("=");
		// State 0 writes o and any other state writes f. For example, type 1 with state 0 logs
		// "|s=m|t=o|".
		if (mlmode.getState() == 0) {
			atom.append("o");
		} else {
			atom.append("f");
		}

		atom.append("|");
		Logger.log((short) 61, "p", atom.toString());
	}

	public static void reportFpG() {
		report("fp", "g");
	}

	public static void reportFpE() {
		report("fp", "e");
	}

	public static void reportDf() {
		report("a", "df");
	}

	public static void reportEvent(String eventname) {
		report("a", eventname);
	}

	public static void reportPv() {
		report("a", "pv");
	}
};
