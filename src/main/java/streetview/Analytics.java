package streetview;

import logging.Logger;


/** Logs Street View search events. */
public class Analytics {
    /**
     * Only static entry points; no instances.
     */
    private Analytics() {
    }

    /** Logs an event of type "n". */
    public static void logNone() {
        logEvent("n", 0);
    }

    /**
     * Logs an event of type "s" with the given count.
     *
     * @param number The count to log
     */
    public static void logSearch(int number) {
        logEvent("s", number);
    }

    private static void logEvent(String type, int count) {
        // Only "s" events carry the count. Any other type sends just "m=<type>" and drops it.
        send("a", "s".equals(type)
                ? Logger.format(new String[] {
                    "m=" + type,
                    "i=" + count
                })
                : "m=" + type);
    }

    private static void send(String key, String value) {
        // Every event goes out with the same code and key "a".
        Logger.log((short)57, key, value);
    }

    /** Logs an event of type "r". */
    public static void logRetry() {
        logEvent("r", 0);
    }
}
