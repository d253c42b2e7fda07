/*
 * Holds one ScaleBar, built when this class initializes and exposed through a mutable static
 * field.
 */
package app.ui4;

class DefaultInstance {

  public static ScaleBar sharedInstance;

  private DefaultInstance() {
  }

  static {
    sharedInstance = new ScaleBar();
  }

}
