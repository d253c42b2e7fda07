/*
 * Holds one requested state change for StateManager: the target state, the stack index it will
 * occupy, and whether it is a pop, which makes applyTransition call restoreState on the target.
 */
package app.web;

public class StateTransition {

  final StateManager manager;

  private final BaseNavState targetState;
  private final int stackIndex;
  private final boolean popOnly;

  StateTransition(StateManager manager, BaseNavState targetState,
      int targetStackIndex, boolean popOnly) {
    this.manager = manager;
    this.targetState = targetState;
    stackIndex = targetStackIndex;
    this.popOnly = popOnly;
  }

  final BaseNavState getTargetState() {
    return targetState;
  }

  final int getStackIndex() {
    return stackIndex;
  }

  final boolean isPopOnly() {
    return popOnly;
  }

}
