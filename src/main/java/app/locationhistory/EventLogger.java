/*
 * Sends usage events to Logger under code 61. Most are short fixed codes on channel a or fp;
 * logState instead builds a key-value line on channel p.
 */
package app.locationhistory;

import logging.Logger;
import app.model.ListSelection;

/**
 * Logs location history usage events.
 */
public class EventLogger {

    private EventLogger() {
    }

    public static void logDefault() {
        logRaw("a", "fmv");
    }

    public static void logState(ListSelection state) {
        StringBuffer buf = new StringBuffer();
        buf.append("|");
        buf.append("s");
        buf.append("=");
        
        // Priorities 3, 1 and 2 map to l, m and p. Any other priority returns before anything is
        // logged.
        byte type = state.getPriority();
        switch (type) {
            case 3:
                buf.append("l");
                break;
            case 1:
                buf.append("m");
                break;
            case 2:
                buf.append("p");
                break;
            default:
                return;
        }

        buf.append("|");
        buf.append("t");
        buf.append("=");
        
        // Index 0 gives o and any other index gives f. For example, priority 1 at index 0 logs
        // |s=m|t=o| on channel p.
        if (state.getIndex() == 0) {
            buf.append("o");
        } else {
            buf.append("f");
        }

        buf.append("|");
        String out = buf.toString();
        Logger.log((short) 61, "p", out);
    }

    public static void logEvent(String event) {
        logRaw("a", event);
    }

    /**
     * Every event method except logState ends here, always with code 61.
     */
    private static void logRaw(String channel, String message) {
        Logger.log((short) 61, channel, message);
    }

    public static void logMapView() {
        logRaw("a", "mv");
    }

    public static void logListView() {
        logRaw("a", "lv");
    }

    public static void logEditPage() {
        logRaw("a", "ep");
    }

    public static void logViewPage() {
        logRaw("a", "vp");
    }

    public static void logAlertsFlag() {
        logRaw("a", "af");
    }

    public static void logBackPressed() {
        logRaw("a", "bp");
    }

    public static void logSolution() {
        logRaw("a", "sol");
    }

    public static void logRemoveMarker() {
        logRaw("a", "rm");
    }

    public static void logSaveFlag() {
        logRaw("a", "sf");
    }

    public static void logDeleteFlag() {
        logRaw("a", "df");
    }

    public static void logPreviewPage() {
        logRaw("a", "pv");
    }

    public static void logFpGet() {
        logRaw("fp", "g");
    }

    public static void logFpEvent() {
        logRaw("fp", "e");
    }
}
