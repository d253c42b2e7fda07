/*
 * Bottom state of the stack: back is disabled, and StateManager lets it move only to
 * WaitForLocationState.
 */
package app.web;

public class StartState extends BaseNavState {

  public static final StartState INSTANCE = new StartState();

  private StartState() { }

  @Override
  public String getStateName() {
    return "START";
  }

  @Override
  public boolean isBackEnabled() {
    return false;
  }

}
