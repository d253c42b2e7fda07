/*
 * Blocks input while it is shown: every key and pointer event returns 4 and no mode is offered. On
 * start it shows a message dialog with a one-item layout built from string 648.
 */
package app.ui2;

import app.dialog.MessageModel;
import app.factory.ComponentFactory;
import app.input.MenuItem2;
import app.input.KeyPress;
import app.input.MotionSample;
import app.model.StringTable;
import app.ui3.BaseNavState;
import app.ui3.MainController;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.NamedKey;
import app.ui4.TypeTag;

public class ProgressScreen extends BaseNavState {
  
  public ProgressScreen(MainController callbacks) {
    super(callbacks);
  }

  @Override
  public int handleKeyEvent(KeyPress key) {
    return 4;
  }

  @Override
  public int handlePointerEvent(MotionSample motion) {
    return 4;
  }

  @Override
  protected void start4() {
    currentScreen = ComponentFactory.getInstance().createMessageDialog(onDestroy(), this);
    // Index -1 leaves no dialog item selected.
    currentScreen.setSelectedIndex(-1);
  }

  @Override
  public MenuItem2 getDefaultMode() {
    return null;
  }

  @Override
  public MenuItem2 getCurrentMode() {
    return null;
  }
  
  private MessageModel onDestroy() {
    ComponentSpec layout = new ComponentBuilder().setItems(NamedKey.create(StringTable.getString(648), TypeTag.DEFAULT)).build();
    return new MessageModel(1, null, layout);
  }
}
