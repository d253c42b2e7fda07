/*
 * Wraps the ActionHandler it was given as an ActivityHost.
 */
package app.ui3;

final class OwnerRef implements ActivityHost {
    final ActionHandler owner;

    OwnerRef(ActionHandler owner) {
    	this.owner = owner;
    }
}
