/*
 * Callback receiving a HelpContent result, plus a separate onDone completion signal.
 */
package app.ui3;

public interface ResultCallback {
    void onResult(HelpContent content);

    void onDone();
}
