/*
 * A DrawableHolder carrying one enabled flag, which ToggleColorPicker reads directly to choose its
 * image.
 */
package app.ui4;

public class ToggleState extends DrawableHolder {
  boolean enabled;

  public ToggleState(boolean enabled) {
    this.enabled = false;
    this.enabled = enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return this.enabled;
  }
}
