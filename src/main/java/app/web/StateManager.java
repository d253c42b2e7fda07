package app.web;

import app.maps.util.MapsUtils;

/** State Manager / Controller. */
public final class StateManager {

  public static final StateManager INSTANCE = new StateManager();

  /** State stack. The bottom of the stack starts as the StartState. */
  private final BaseNavState[] stateStack = new BaseNavState[11];

  /**
   * Index of the top state, not a count. 0 means only the bottom state is present.
   */
  private int stackSize;

  private StateManager() {
    stateStack[0] = StartState.INSTANCE;
    stackSize = 0;
  }

  /**
   * Removes the state at {@code index} from the state stack, shifting the
   * higher states down by one.
   */
  private void removeStateAt(int index) {
    // Moves slots index+1..stackSize down by one. The old top slot keeps its reference until
    // overwritten.
    for (int i = index; i < stackSize; ++i) {
      stateStack[i] = stateStack[i + 1];
    }
    stackSize--;
  }

  /**
   * Startup must run Start, WaitForLocation, WaitForDirections, WaitForActivity, then
   * FollowLocation. After that any move is allowed.
   */
  private boolean canTransitionTo(BaseNavState tostate) {
    BaseNavState fromstate = stateStack[stackSize];
    if (fromstate == StartState.INSTANCE) {
      if (tostate == WaitForLocationState.INSTANCE) {
        return true;
      }
      return false;
    }
    if (fromstate == WaitForLocationState.INSTANCE) {
      if (tostate == WaitForDirectionsState.INSTANCE) {
        return true;
      }
      return false;
    }
    if (fromstate == WaitForDirectionsState.INSTANCE) {
      if (tostate == WaitForActivityState.INSTANCE) {
        return true;
      }
      return false;
    }
    if (fromstate == WaitForActivityState.INSTANCE) {
      if (tostate == FollowLocationState.INSTANCE) {
        return true;
      }
      return false;
    }
    return true;
  }

  public BaseNavState currentState() {
    return stateStack[stackSize];
  }

  /**
   * This method performs a state transition specified by {@code stateTransition}
   * from the current state on the state stack.
   */
  public void applyTransition(StateTransition stateTransition) {
    BaseNavState fromState = currentState();
    BaseNavState toState = stateTransition.getTargetState();
    int toSize = stateTransition.getStackIndex();
    int idx = 0;

    MapsUtils.logMessage("UIState", "Transitioning from: " +
        fromState.getStateName() + " to: " + toState.getStateName() +
        " newTop: " + toSize);

    // A state that is already lower in the stack is removed before it is
    // placed on top again.
    for (idx = 0; idx < toSize; idx++) {
      if (stateStack[idx] == toState) {
        removeStateAt(idx);
        toSize--;
        break;
      }
    }

    // saveState runs only when pushing above the current top, so the covered state can save
    // itself. onExit always runs on the state being left.
    if (toSize > stackSize) {
      fromState.saveState();
    }
    fromState.onExit();

    stackSize = toSize;
    stateStack[stackSize] = toState;
    toState.onStart();

    // On a pop, restoreState runs after onStart so the revealed state can restore what it saved.
    if (stateTransition.isPopOnly()) {
      toState.restoreState();
    }
    toState.onFullUpdate();
    toState.onRouteResumed();
  }

  public boolean transitionTo(BaseNavState toState, boolean replace) {
    BaseNavState fromState = stateStack[stackSize];
    // Moving to the current state does nothing and reports success.
    if (toState == fromState) {
      return true;
    }
    if (!canTransitionTo(toState)) {
      throw new IllegalStateException("Tried to transition from: " +
          fromState.getStateName() + " to: " + toState.getStateName());
    }
    StateTransition transition = new StateTransition(this, toState,
        replace ? stackSize : stackSize + 1, false);
    if (currentState().isEnabled(transition)) {
      applyTransition(transition);
      return true;
    }
    return false;
  }

  public void returnToDirections() {
    if (stateStack[stackSize] != StartState.INSTANCE &&
        stateStack[stackSize] != WaitForLocationState.INSTANCE) {
      // Index 0 replaces the whole stack and bypasses canTransitionTo.
      applyTransition(new StateTransition(this, WaitForDirectionsState.INSTANCE, 0, false));
    }
  }

  public boolean popState() {
    // Returns false only at the bottom. It returns true even when the current state holds the pop.
    if (stackSize < 1) {
      return false;
    }
    StateTransition transition = new StateTransition(this,
        stateStack[stackSize - 1], stackSize - 1, true);
    if (currentState().isEnabled(transition)) {
      applyTransition(transition);
    }
    return true;
  }
}
