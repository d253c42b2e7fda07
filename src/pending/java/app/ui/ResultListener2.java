/*
 * Receives a chosen value with its place and key, and reports whether dismissing is allowed.
 */
package app.ui;

import app.choice.Choice;
import app.strings.Place;

public interface ResultListener2 {
    void onValue(Place place, Long key, Choice task);

    boolean canDismiss();
}
