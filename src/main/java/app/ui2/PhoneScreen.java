/*
 * A screen with a title, an instruction line and one checkbox row that opens a number input.
 * Activating the row seeds the input command with "+1" and runs it. When the command reports
 * setting09 with the row focused, the label is normalized and passed to the listener, and the
 * screen finishes. onDestroy rebuilds the form from start4 and restart, and clearScreen drops the
 * widgets and clears the command label. setListener also calls begin, so the listener is in place
 * before any number can be reported.
 */
package app.ui2;

import app.core.AppContext;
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
import app.ui.ListContainer;
import app.ui.OutlinedPanel;
import app.ui.Widget;
import app.ui3.BaseNavState;
import app.ui3.MainController;
import app.ui4.CanvasBounds;
import app.ui4.SettingsKeys;
import app.ui4.UiBuilder;
import app.widget.TextComponent;

/**
 * Screen for entering the user's phone number.
 */
public class PhoneScreen extends BaseNavState implements ItemListener {

  /**
   * Input command for the number, created with string 261 and level 8; its label holds the typed
   * text.
   */
  private final Command commands;
  private OutlinedPanel scroller;
  private ListContainer form;
  private PhoneListener listener;
  /**
   * The checkbox row that opens number input; key handling and mode choice compare the focus
   * target against it.
   */
  private TextComponent focusedItem;

  public PhoneScreen(MainController callbacks_, MapCallbacks callbacks) {
    super(callbacks_, callbacks);
    ItemFactory factory = AppContext.getInstance().getItemFactory();
    commands = factory.createItem(this, StringTable.getString(261), SettingsKeys.setting09, SettingsKeys.setting01);
    commands.setLevel(8);
  }

  // Strips separators and makes sure the number starts with '+'.
  static String normalizePhone(String phone) {
    phone = phone.trim();
    StringBuffer normalized = new StringBuffer();
    for (int i = 0, len = phone.length(); i < len; ++i) {
      char c = phone.charAt(i);
      if (c != '-'
          && c != ')'
          && c != '('
          && c != ' ') {
        normalized.append(c);
      }
    }
    String result = normalized.toString();
    // Example: " (650) 555-1234 " trims and strips to "6505551234", then becomes "+6505551234". An
    // empty result stays empty, with no "+".
    if (result.length() > 0 && !result.startsWith("+")) {
      result = "+" + result;
    }
    return result;
  }

  /**
   * Builds a new panel and form each time, replacing the previous widgets and the focusedItem
   * reference.
   */
  private void onDestroy() {
    scroller = UiBuilder.createPanelDefault(false, true);
    form = (ListContainer) scroller.getChild();

    Font titleFont = FontPool.getDefaultFont();
    Font bodyFont = FontPool.plainFont(false);

    UiBuilder.addTextWithFont(form, StringTable.getString(307), titleFont);
    UiBuilder.addDivider(form, 4);
    UiBuilder.addTextWithFont(form, StringTable.getString(306), bodyFont);
    UiBuilder.addDivider(form, 4);
    focusedItem = UiBuilder.addCheckbox(form, StringTable.getString(304), false, 4);
  }

  @Override
  public void restart() {
    // Rebuilds only while active, restoring focus by child index; this depends on the rebuilt form
    // having the same child order.
    if (isActive()) {
      // remember focused input index
      int focusedIndex;
      if (form != null) {
        focusedIndex = form.indexOfChild(form.getFocusedChild());
      } else {
        focusedIndex = -1;
      }

      onDestroy();
      if ((focusedIndex != -1)) {
        form.tryFocus(form.getChild(focusedIndex));
      }
    }
  }

  @Override
  public int handleKeyEvent(KeyPress key) {
		// Repeat count 7 on the checkbox row seeds the command with "+1", runs it and returns 3
		// without passing the key on.
		if (form != null && key.getRepeatCount() == 7) {
			Widget target = form.getFocusTarget();
			if (target != null && target == focusedItem) {
        commands.setLabel("+1");
        commands.run();
        return 3;
			}
		}

    int eventType = 3;
    // Display index 5 or repeat count 8 returns 1 without touching the scroller; every other key
    // goes to the scroller and returns 3.
    if (key.getDisplayIndex() != 5 && key.getRepeatCount() != 8) {
      scroller.getEventIndex(key);
    } else {
      eventType = 1;
    }

    return eventType;
  }

  @Override
  public int handlePointerEvent(MotionSample motion) {
    int navEvent = 3;
		int idx = scroller.getIndexAt(motion);
    // A -3 from the scroller is handled like the activation key.
    if (idx == -3) {
      navEvent = handleKeyEvent(KeyPress.of(7));
    }
    return navEvent;
  }
  
  @Override
  protected void start4() {
    onDestroy();
  }
  
  @Override
  public void onItemChanged(MenuItem2 item, Object value) {
    TextComponent c = (TextComponent) form.getFocusTarget();
    // Acts only on setting09 while the checkbox row has focus; the number is read from the
    // command's label, not from value.
    if (item.equals(SettingsKeys.setting09) && c == focusedItem) {
      String number = commands.getLabel();
      String value1 = normalizePhone(number);
      listener.onPhoneEntered(value1);
      finish();
    }
  }

  public void setListener(PhoneListener listener_) {
    listener = listener_;
    begin();
  }

  @Override
  public void dispatchEvent(CanvasBounds bounds) {
    scroller.paint(bounds.getCanvas(), 0, 0);
  }

  @Override
  public boolean updateFromScreen(boolean repaint) {
    return updateTrip(scroller);
  }

  @Override
  protected void clearScreen() {
    // The command label is cleared so the next visit does not reuse the old number.
    scroller = null;
    form = null;
    commands.setLabel("");
  }
  
  @Override
  public MenuItem2 getDefaultMode() {
    return SettingsKeys.setting01;
  }

	@Override
	public MenuItem2 getCurrentMode() {
		if (form != null) {
			Widget target = form.getFocusTarget();
			if (target != null && target == focusedItem) {
				return SettingsKeys.setting03;
			}
		}
		return null;
	}

}
