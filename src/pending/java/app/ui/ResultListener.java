/*
 * Callback pair reporting either a finished PendingTask or a cancellation.
 */
package app.ui;

public interface ResultListener {
   void onResult(PendingTask task);

   void onCancel();
}
