package app.ui4;

/**
 * What a dialog item does when it is chosen: the action id and action data sent on a click, the
 * alternate action id sent on a long press, and whether the item is enabled. An action id of -1
 * means no action; an enabled state of 0 disables the item.
 */
public class ItemInfo {
  private final int actionId;
  private final int actionData;
  private final int altActionId;
  private final int enabledState;

  public ItemInfo(int actionId, int actionData, int altActionId, int enabledState) {
    this.actionId = actionId;
    this.actionData = actionData;
    this.altActionId = altActionId;
    this.enabledState = enabledState;
  }

  public int getActionId() {
    return actionId;
  }

  public int getActionData() {
    return actionData;
  }

  public int getAltActionId() {
    return altActionId;
  }

  public boolean hasAction() {
    return actionId != -1;
  }

  public boolean hasAltAction() {
    return altActionId != -1;
  }

  public boolean isEnabled() {
    return enabledState != 0;
  }

  /**
   * An enabled item with a click or long-press action.
   */
  public boolean isActionable() {
    return isEnabled() && (hasAction() || hasAltAction());
  }
}
