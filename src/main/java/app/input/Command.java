/*
 * Contract for a runnable, labelled action with delay, level and listener.
 */
package app.input;

public interface Command {
  void run();

  void setDelay(int delay);

  void setListener(ItemListener listener);

  void setLabel(String label);

  String getLabel();

  void setLevel(int level);
  
}
