package com.google.android.maps.driveabout.vector;

import app.maps.util.MapsUtils;

/**
 * A state machine for the RenderThread.
 */
class RenderStateMachine {

  /**
   * State numbers 0 to 4 index this array and the transition matrix.
   */
  private static final String STATE_NAMES[] =
      {"INITIAL", "CREATED", "RUNNING", "PAUSED", "DEAD",};

  /**
   * The matrix of valid transitions.
   */
  private boolean transitions[][];

  /**
   * The current state
   */
  private int state;

  public RenderStateMachine() {
    initTransitions();
    state = 0;
  }

  private void allowTransition(int startState, int endState) {
    transitions[startState][endState] = true;
  }

  private void initTransitions() {
    transitions = new boolean[5][5];
    // DEAD has no outgoing transitions, RUNNING cannot go straight to DEAD, and staying in the
    // same state is illegal.
    allowTransition(0, 1); // INITIAL -> CREATED
    allowTransition(1, 2); // CREATED -> RUNNING
    allowTransition(1, 4); // CREATED -> DEAD
    allowTransition(2, 3); // RUNNING -> PAUSED
    allowTransition(3, 2); // PAUSED -> RUNNING
    allowTransition(3, 4); // PAUSED -> DEAD
  }

  public int getState() {
    return state;
  }

  public void transitionTo(int newState) {
    // Built before the check so the rejection can name both states. An out-of-range state fails
    // here.
    String message =
        "Transitioning RenderThread state from " + STATE_NAMES[state] + " to " +
        STATE_NAMES[newState];
    if (!transitions[state][newState]) {
      throw new IllegalStateException("Illegal transition: " + message);
    }
    MapsUtils.logNavigation(message);
    state = newState;
  }

}
