/*
 * Listener with two methods: onResult takes request code, result code and data and returns a
 * boolean; onDone takes nothing.
 */
package app.ui4;

public interface Callback {
  boolean onResult(int requestCode, int resultCode, Object data);

  void onDone();
}
