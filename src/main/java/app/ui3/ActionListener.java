/*
 * Callback contract reporting one of three outcomes: confirm, dismiss or failure.
 */
package app.ui3;

public interface ActionListener {
    void onConfirm();

    void onDismiss();

    void onFailure();
}
