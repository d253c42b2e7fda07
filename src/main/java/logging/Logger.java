package logging;

import java.util.Vector;

/**
 * className may be null. AbstractLogger then omits the class, method and line part.
 * <p>
 * The static methods are the application's log: events (a short code, an action and its data)
 * and throwables with a message. Each entry is handed to every registered Logger.
 */
public interface Logger {
    /**
     * Logs the given object and associated exception at the specified severity.
     *
     * @param message   The object to be logged
     * @param exception The exception to be logged
     * @param severity  The severity of the message to be logged
     * @param className The class name, or null
     * @param methodName The method name
     * @param line      The line number
     */
    public void log(Object message, Throwable exception, int severity, String className, String methodName, int line);

    /** The registered loggers, in the order they were added. */
    static final Vector listeners = new Vector();

    /**
     * Registers a logger that receives every later entry. Adding one twice has no effect.
     */
    public static void addListener(Logger listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }
    }

    /**
     * Sets whether stack traces are written, and registers the given logger when it is not null.
     */
    public static void configure(boolean includeStack, Logger listener) {
        LogSettings.setIncludeStack(includeStack);
        addListener(listener);
    }

    /** Sets the level that loggers built from now on start with. */
    public static void setLevel(short level) {
        LogSettings.setLevel(level);
    }

    /** Logs an event with its action and data; severity LogSettings.EVENT. */
    public static void log(short code, String action, String data) {
        dispatch(code + ":" + action + ":" + data, null, LogSettings.EVENT, "log");
    }

    /** Logs an event with an action and no data. */
    public static void log(short code, String action) {
        log(code, action, "");
    }

    /** Logs an event with neither action nor data. */
    public static void log(short code) {
        log(code, "", "");
    }

    /**
     * Logs a message with a throwable, as an error, or at LogSettings.INFO when the throwable is
     * null.
     */
    public static void log(Object message, Throwable exception) {
        dispatch(message, exception, exception == null ? LogSettings.INFO : LogSettings.ERROR, "log");
    }

    /** Logs a message with a throwable that the caller recovered from. */
    public static void warn(String message, Throwable exception) {
        dispatch(message, exception, LogSettings.WARN, "warn");
    }

    /**
     * Joins event parameters such as "a=s" and "i=3" into one data string, separated by '|'.
     * Null entries are skipped.
     */
    public static String format(String[] params) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < params.length; i++) {
            if (params[i] == null) {
                continue;
            }
            if (buffer.length() > 0) {
                buffer.append('|');
            }
            buffer.append(params[i]);
        }
        return buffer.toString();
    }

    private static void dispatch(Object message, Throwable exception, int severity, String method) {
        Object[] targets;
        synchronized (listeners) {
            targets = new Object[listeners.size()];
            listeners.copyInto(targets);
        }
        for (int i = 0; i < targets.length; i++) {
            ((Logger) targets[i]).log(message, exception, severity, null, method, 0);
        }
    }
}
