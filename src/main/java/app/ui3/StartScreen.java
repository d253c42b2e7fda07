/*
 * Help screen whose dialog is a simple panel built from string-table entries 91, 90, 77 and 82
 * with a null last argument, and whose selected item is 1.
 */
package app.ui3;

import app.dialog.DialogModel;
import callbacks.MapCallbacks;
import app.model.StringTable;

public class StartScreen extends AbstractHelpScreen {
  public StartScreen(final MainController controller) {
    super(controller);
  }

  @Override
  protected DialogModel buildModel() {
    return buildSimplePanel(StringTable.getString(91),
        StringTable.getString(90), StringTable.getString(77),
        StringTable.getString(82), null);
  }

  public StartScreen(final MainController c, final MapCallbacks cb) {
    super(c, cb);
  }

  @Override
  protected int getSelectedItem() {
    return 1;
  }
}
