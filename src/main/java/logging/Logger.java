package logging;

/**
 * className may be null. AbstractLogger then omits the class, method and line part.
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
}
