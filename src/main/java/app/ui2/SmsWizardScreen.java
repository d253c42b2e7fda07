/*
 * A form with a phone row, a name row and a send row; step picks the row that showStep focuses.
 * Activating the phone or name row runs its input command, seeded with the current value.
 * onItemChanged copies the result into phoneNumber or displayName, moves the step on and enables
 * send once both are non-empty. Activating send with both set starts a WizardThread and sets state
 * 1; repeat count 8 sets state 2. Either value makes isFinished true until clearScreen restores 3.
 */
package app.ui2;

import app.core.AppContext;
import logging.Logger;
import app.input.Command;
import app.input.ItemFactory;
import app.input.ItemListener;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import callbacks.MapCallbacks;
import app.model.FontPool;
import app.model.StringTable;
import app.text.Font;
import app.ui.DropdownButton;
import app.ui.ListContainer;
import app.ui.TextWidget;
import app.ui3.BaseNavState;
import app.ui3.MainController;
import app.ui4.CanvasBounds;
import app.ui4.SettingsKeys;
import app.ui4.UiBuilder;
import app.widget.TextComponent;
import app.widget.TruncatedLabel;
import html.TextUtil;

public class SmsWizardScreen extends BaseNavState implements ItemListener {
  
  private TextComponent phoneField;
  private TextComponent nameField;
  private TextComponent sendField;
  /**
   * Package-private so that WizardThread can read both values.
   */
  String phoneNumber;
  String displayName;
  /**
   * The last accepted number; each rebuild shows it in the phone row.
   */
  private String initialPhone;
  private ListContainer form;
  private DropdownButton screen;
  /**
   * 1, 2 or 3 selects the phone, name or send row in showStep; any other value focuses nothing.
   */
  private int step = 1;
  // 3 while the wizard is still open
  private int state = 3;
  
  private final Command phoneInput;
  private final Command nameInput;
  private final Font font;
  private final Font titleFont;
  
  public SmsWizardScreen(MainController callbacks_, MapCallbacks callbacks, ItemFactory factory) {
    super(callbacks_, callbacks);
    phoneInput = factory.createItem(this, StringTable.getString(731), SettingsKeys.setting09, SettingsKeys.setting01);
    phoneInput.setLevel(8);
    nameInput = factory.createItem(this, StringTable.getString(729), SettingsKeys.setting09, SettingsKeys.setting01);
    nameInput.setLevel(16777216);
    nameInput.setDelay(140);
    font = FontPool.plainFont(false);
    titleFont = FontPool.getDefaultFont();
  }

  static void logEvent(String phone, String name) {
  }
  
  /**
   * True only when both the phone number and the name are non-empty.
   */
  private boolean canSubmit() {
    return !TextUtil.isEmpty(phoneNumber) && !TextUtil.isEmpty(displayName);
  }
  
  /**
   * Rebuilds every widget from the current field values. The name row shows string 695 as a
   * placeholder while the name is empty, and the send row is enabled only when canSubmit is true.
   * showStep then restores focus.
   */
  private void buildScreen() {
    screen = UiBuilder.createPanelDefault(false, true);
    form = (ListContainer) screen.getChild();

    TextWidget w;
    final String title = StringTable.getString(730);
    // onDestroy gives the form's visible width, so form must be assigned before this line.
    w = new TextWidget(4, 0, onDestroy(), titleFont, title);
    w.setColor(0xff000000);
    form.addChild(w);

    int height = TruncatedLabel.measureIndent(font);
    int width = form.getVisibleWidth();
    phoneField = new TextComponent(0, 0, width, height, 0, font, initialPhone, true);
    phoneField.setText(initialPhone);
    form.addChild(phoneField);
    String promptName = displayName;
    if (TextUtil.isEmpty(displayName)) { promptName = StringTable.getString(695); }
    nameField = new TextComponent(0, 0, width, height, 0, font, promptName, true);
        form.addChild(nameField);
    sendField = new TextComponent(0, 0, width, height, 0, font, StringTable.getString(696), false);
    sendField.setEnabled(canSubmit());
    form.addChild(sendField);
    form.shrinkToFit();
    showStep();
  }

  @Override
  public void restart() {
    buildScreen();
  }

  @Override
  public int handleKeyEvent(KeyPress key) {
    int eventType;
		// The form sees every key first, including repeat count 8, which then ends the wizard with
		// state 2.
		int idx = form.getEventIndex(key);
    if (key.getRepeatCount() == 8) {
      state = 2;
      eventType = state;
    } else {
      // -3 or -4 activates the focused row. On the send row this submits only when both values are
      // present; otherwise it falls through and returns 4.
      if (idx == -3 || idx == -4) {
        TextComponent c = (TextComponent) form.getFocusTarget();
        String value = c.getText();
        if (c == phoneField) {
          if (!TextUtil.isEmpty(phoneNumber)) { phoneInput.setLabel(phoneNumber); }
          phoneInput.run();
        } else if (c == nameField) {
          if (!TextUtil.isEmpty(displayName)) { nameInput.setLabel(displayName); }
          nameInput.run();
        } else if (!TextUtil.isEmpty(displayName) && !TextUtil.isEmpty(phoneNumber)) {
          WizardThread sender = new WizardThread(this, "SmsWizard");
          sender.start();
          Logger.log((short) 7);
          // State 1 makes isFinished true, and it is returned as the event type.
          state = 1;
          return state;
        }
      } else if (idx == -2) {
        return 3;
      }
      eventType = 4;
    }

    return eventType;
  }

  @Override
  public int handlePointerEvent(MotionSample motion) {
    int navEvent = 4;
    // A -3 from the panel is handled like the activation key.
    int idx = screen.getIndexAt(motion);
		if (idx == -3) {
      navEvent = handleKeyEvent(KeyPress.of(7));
    }
    return navEvent;
  }
  
  @Override
  protected void start4() {
    // Clears the name and starts at step 2, so focus begins on the name row.
    displayName = null;
    step = 2;
    buildScreen();
  }
  
  @Override
  public void onItemChanged(MenuItem2 item, Object value) {
    if (item.equals(SettingsKeys.setting09)) {
      // value is compared with each command to see which input finished. An accepted phone always
      // moves to step 2; an empty name keeps the step and restores the placeholder.
      if (value.equals(phoneInput)) {
        phoneNumber = phoneInput.getLabel();
        phoneField.setText(phoneNumber);
        initialPhone = phoneNumber;
        step = 2;
      } else if (value.equals(nameInput)) {
        displayName = nameInput.getLabel();
        if (TextUtil.isEmpty(displayName)) {
          nameField.setText(StringTable.getString(695));
        } else {
          nameField.setText(displayName);
          step = 3;
        }
      }
      sendField.setEnabled(canSubmit());
      showStep();
    }
  }

  @Override
  public void dispatchEvent(CanvasBounds bounds) {
    screen.paint(bounds.getCanvas(), 0, 0);
  }

  @Override
  public boolean updateFromScreen(boolean repaint) {
    return updateTrip(screen);
  }

  @Override
  protected void clearScreen() {
    // Restores state 3 so isFinished is false again; phoneNumber and initialPhone are kept for the
    // next build.
    screen = null;
    form = null;
    sendField = null;
    state = 3;
    nameInput.setLabel("");
  }

  @Override
  public MenuItem2 getDefaultMode() {
    return SettingsKeys.setting01;
  }

  @Override
  public MenuItem2 getCurrentMode() {
    if (AppContext.getInstance().isOnline()) {
      return SettingsKeys.setting03;
    } else {
      return null;
    }
  }

  /**
   * Needs form to be assigned; used as the title width.
   */
  protected int onDestroy() { return form.getVisibleWidth() ; }
  
  @Override
  public boolean isFinished() {
    return state != 3;
  }

  // Focuses the field that belongs to the current step.
  private void showStep() {
    switch (step) {
      case 1: {
        phoneField.focusIfAble();
        form.tryFocus(phoneField);
        break;
      }
      case 2: {
        nameField.focusIfAble();
        form.tryFocus(nameField);
        break;
      }
      case 3: {
        sendField.focusIfAble();
        form.tryFocus(sendField);
        break;
      }
      default: break;
    }

    // Refreshes the form after the focus change.
    form.refresh();
  }
}
