package logging;

public class Config {
    /**
     * Config is a utility class, so make the constructor private to prevent instantiation of this class.
     */
    private Config() {
    }

    /**
     * Given a class, instantiate an instance of the class and return it.
     *
     * @param theClass The class to instantiate
     * @return An instance of the class
     * @throws RuntimeException If the class cannot be instantiated
     */
    public static Object newInstance(Class theClass) {
        try {
            // Needs an accessible no-argument constructor. The two checked failures are rethrown
            // unchecked, each with its own message.
            return theClass.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Cannot instantiate instance of class " + theClass.getName());
        } catch (IllegalAccessException e) {
            throw new RuntimeException("No public default constructor for class " + theClass.getName());
        }
    }

    /**
     * Returns the given property value if it is resolved, otherwise the default value.
     *
     * @param value The property value to resolve
     * @param defaultValue The value to return if the specified value is unresolved
     * @return The value or the default value
     */
    public static String valueOrDefault(String value, String defaultValue) {
        // value must not be null, because isResolved dereferences it.
        return isResolved(value) ? value : defaultValue;
    }

    /**
     * Returns whether the specified property value is resolved, i.e. does not start with "${".
     *
     * @param value The property value
     * @return True if the specified property value is resolved, false otherwise
     */
    public static boolean isResolved(String value) {
        // Anything not starting with "${" counts as resolved, including the empty string.
        return !value.startsWith("${");
    }

    /**
     * Parses the specified property value as a boolean. Returns the default value if the value
     * is unresolved (see {@link #isResolved}) or neither "true" nor "false" ignoring case.
     *
     * @param value The property value to parse
     * @param defaultValue The default value
     * @return The parsed boolean value or the default value
     */
    public static boolean parseBoolean(String value, boolean defaultValue) {
        // getValue maps an unresolved placeholder such as "${x}" to null.
        value = getValue(value); // Value may be null

        if (null != value) {
            // Case is ignored, so "TRUE" parses as true, while "yes" or "1" keep the default.
            String lowercased = value.toLowerCase();
            if (lowercased.equals("true")) {
                defaultValue = true;
            } else if (lowercased.equals("false")) {
                defaultValue = false;
            }
        }

        return defaultValue;
    }

    /**
     * Returns the specified property value (or <code>null</code> if the value is unresolved)
     * by delegating to {@link #valueOrDefault}.
     *
     * @param value The value to resolve
     * @return Returns the property value or <code>null</code> if the value was unresolved
     */
    public static String getValue(String value) {
        return valueOrDefault(value, null);
    }
}
