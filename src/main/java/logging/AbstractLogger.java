package logging;

public abstract class AbstractLogger implements Logger {
    private StringBuffer buffer = new StringBuffer(256);
    /**
     * Level and the flags below are read once, when the logger is constructed.
     */
    private int level = LogSettings.getLevel(5);
	private final boolean includeThread = LogSettings.includeThread();
	private final boolean includeStack = LogSettings.includeStack();
	private final long startTime = System.currentTimeMillis();

    /**
     * Logs the given object and associated exception at the specified severity.
     */
    @Override
    public void log(Object message, Throwable exception,
                    int severity, String className, String methodName, int line) {
        // Messages with severity below the configured level are dropped before any formatting.
        if (level <= severity) {
            String theMessage;

            // One buffer per logger, so formatting is serialized. write runs after the lock is
            // released.
            synchronized (buffer) {
                try {
	                buffer.append('[').append(LogSettings.levelName(severity));
	                if (null != exception) buffer.append(":EXCEPTION");
	                buffer.append(']');

	                if (null != className) {
	                    buffer.append(' ').append(className).append('#').append(methodName);
						buffer.append('@').append(line);
	                }

	                buffer.append(": ").append(message);
                    // A null exception is appended as the text "null".
                    buffer.append(": ").append(exception);
	                theMessage = buffer.toString();
                } finally {
                    // Cleared in finally so a failure part-way, such as a throwing toString,
                    // cannot leak into the next message.
                    buffer.setLength(0);
                }
            }

            write(theMessage);
        }

    }

    /**
     * Writes the given message to the target log
     * (the message will be a fully-formatted message suitable for a target logger).
     *
     * @param message The fully formatted message to write
     */
    public abstract void write( String message );
}
