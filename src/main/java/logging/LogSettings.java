package logging;

/**
 * Severities and the settings that loggers read when they are built. The system properties
 * logging.level, logging.thread and logging.stack give the starting values.
 */
public class LogSettings {
    public static final int DEBUG = 1;
    public static final int INFO = 5;
    public static final int EVENT = 6;
    public static final int WARN = 8;
    public static final int ERROR = 10;

    private static int level = -1;
    private static boolean includeStack =
            Config.parseBoolean(System.getProperty("logging.stack", "false"), false);
    private static final boolean includeThread =
            Config.parseBoolean(System.getProperty("logging.thread", "false"), false);

    private LogSettings() {
    }

    /**
     * Returns the level set by setLevel, else the logging.level property, else the given default.
     */
    public static synchronized int getLevel(int defaultLevel) {
        if (level >= 0) {
            return level;
        }
        String value = Config.getValue(System.getProperty("logging.level", "${logging.level}"));
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                // falls back to the default
            }
        }
        return defaultLevel;
    }

    public static synchronized void setLevel(int newLevel) {
        level = newLevel;
    }

    public static boolean includeThread() {
        return includeThread;
    }

    public static synchronized boolean includeStack() {
        return includeStack;
    }

    public static synchronized void setIncludeStack(boolean include) {
        includeStack = include;
    }

    /** The name written for a severity: the nearest named severity at or below it. */
    public static String levelName(int severity) {
        if (severity >= ERROR) {
            return "ERROR";
        } else if (severity >= WARN) {
            return "WARN";
        } else if (severity >= EVENT) {
            return "EVENT";
        } else if (severity >= INFO) {
            return "INFO";
        }
        return "DEBUG";
    }
}
