package logging;

public class ConsoleLogger extends AbstractLogger {
    /**
     * Writes the given message to standard output.
     *
     * @param message The fully formatted message to write
     */
    @Override
    public void write(String message) {
        // One line per message on standard output.
        System.out.println(message);
    }
}
