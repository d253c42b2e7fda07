package app.dialog;

import app.ui4.ComponentSpec;

/**
 * Up to four buttons of a dialog, such as the header buttons of a place or the button bar under a
 * list. A null slot shows no button.
 */
public class MenuModel {
  public final ComponentSpec first;
  public final ComponentSpec second;
  public final ComponentSpec third;
  public final ComponentSpec fourth;

  public MenuModel(ComponentSpec first, ComponentSpec second, ComponentSpec third,
      ComponentSpec fourth) {
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
  }
}
