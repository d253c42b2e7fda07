package app.ui3;

/**
 * The owner handed along with a state listener when a state session is opened
 * (MainController.openState): it ties the listener to the screen that asked.
 */
public interface ActivityHost {
}
