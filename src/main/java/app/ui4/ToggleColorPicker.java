/*
 * Returns the checked or unchecked image, both fetched once from UiHelper at construction. The
 * choice follows the holder's enabled flag, and a holder that is not a ToggleState makes the cast
 * throw.
 */
package app.ui4;

import app.text.Image;

public class ToggleColorPicker implements LayoutFactory {
  private Image activeColor;
  private Image inactiveColor;

  public ToggleColorPicker() {
    this.activeColor = UiHelper.getInstance().getCheckOnImage();
    this.inactiveColor = UiHelper.getInstance().getCheckOffImage();
  }

  @Override
  public Image createView(DrawableHolder holder) {
    return ((ToggleState) holder).enabled ? this.activeColor : this.inactiveColor;
  }
}
