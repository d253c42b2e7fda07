/*
 * Callback run through the poster when requested photos or images are ready.
 */
package photocache;

public interface Task {

  void onDone();
}
