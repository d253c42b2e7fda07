/*
 * Lets the user edit a trip time (a date plus a format value) in a panel dialog and hands the
 * result to a ResultListener. open stores the listener and trip time and starts the state, and
 * start4 builds a DatePickerModel with three format options and shows it. onResult either switches
 * the format and rebuilds the panel, or clears the screen and opens a date picker or a text field,
 * with pendingAction remembering which. onItemChanged then folds the entered value into date,
 * resets pendingAction and begins again. Action 503 takes the panel's value, delivers getResult
 * once and moves the controller on.
 */
package app.ui3;

import app.core.AppContext;
import app.dialogs.DatePickerModel;
import app.factory.ComponentFactory;
import app.input.AlarmItem;
import app.input.Command;
import app.input.ItemListener;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.model.StringTable;
import app.ui4.ComponentBuilder;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TimeFormat;
import app.ui4.TypeTag;
import timing.TripTime;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class DateWizard extends BaseNavState implements ItemListener {
   /**
    * Every event handler returns this value. It is 3 while the wizard runs, and isFinished is true
    * only for 1 or 2.
    */
   protected int state;
   private int dateFormat;
   private Date date;
   private Command textInput;
   private DatePickerModel menu;
   private AlarmItem picker;
   /**
    * 0 when nothing is pending, 1 for the date picker, 2 for a typed date and 3 for a typed time.
    * onItemChanged reads it once and then clears it.
    */
   private int pendingAction;
   /**
    * -1 until buildMenu runs, then the number of format options (3). start4 uses it as the initial
    * selection.
    */
   private int menuItemCount;
   private ResultListener onDone;

   protected DateWizard(MainController main) {
      super(main);
      this.onDone = null;
      this.state = 3;
      this.menuItemCount = -1;
      this.textInput = AppContext.getInstance().getItemFactory().createItem(this, StringTable.getString(810), SettingsKeys.setting09, SettingsKeys.setting01);
   }

   private boolean hasPicker() {
      return this.picker != null;
   }

   @Override
   public int handleKeyEvent(KeyPress key) {
      // Repeat count 8 ends the wizard through onDone instead of reaching the panel.
      if (key.getRepeatCount() == 8) {
         this.onDone();
      } else {
         this.currentScreen.handleKeyEvent(key);
      }

      return this.state;
   }

   @Override
   public int handlePointerEvent(MotionSample touch) {
      this.currentScreen.handlePointerEvent(touch);
      return this.state;
   }

   @Override
   protected void start4() {
      this.state = 3;
      this.buildMenu();
      this.currentScreen = ComponentFactory.getInstance().createPanelDialog(this.menu, this);
      // menuItemCount is 3 here, so the selection starts past the three format options.
      this.currentScreen.setSelectedIndex(this.menuItemCount);
   }

   @Override
   public void onItemChanged(MenuItem2 key, Object value) {
      // Only setting09 commits the pending input. Any other key returns to the panel with the date
      // unchanged.
      if (SettingsKeys.setting09.equals(key)) {
         Date d;
         switch(this.pendingAction) {
         case 1:
            // Priority 1 is set in onResult when dateFormat is 2. In that case only year, month
            // and day (Calendar fields 1, 2, 5) come from the picker and the time of day is kept.
            // Example: date 3 March 14:30 and picker 5 June give 5 June 14:30.
            if (this.picker.getPriority() == 1) {
               Calendar input = Calendar.getInstance();
               input.setTime(this.picker.getDueDate());
               int year = input.get(1);
               int month = input.get(2);
               int day = input.get(5);
               input.setTime(this.date);
               input.set(1, year);
               input.set(2, month);
               input.set(5, day);
               date = input.getTime();
            } else {
               this.date = this.picker.getDueDate();
            }
            break;
         case 2:
            // A null parse result keeps the previous date, so text that cannot be parsed is
            // ignored.
            d = TimeFormat.parseDate(this.textInput.getLabel(), this.date);
            if (d != null) {
               date = d;
            }
            break;
         case 3:
            d = TimeFormat.parseTime(this.textInput.getLabel(), this.date);
            if (d != null) {
               date = d;
            }
         }
      }

      // begin rebuilds the panel with the updated date. pendingAction is cleared afterwards so a
      // later item change does not reapply the old input.
      this.begin();
      this.pendingAction = 0;
   }

   public void setTripTime(TripTime tripTime) {
      this.date = tripTime.getDate();
      this.dateFormat = tripTime.getType();
   }

   public void open(TripTime tripTime, ResultListener onDone) {
      this.onDone = onDone;
      this.setTripTime(tripTime);
      super.begin();
   }

   @Override
   public boolean onResult(int actionId, int customState, Object value) {
      Calendar c = Calendar.getInstance();
      c.setTime(this.date);
      switch(actionId) {
      case 224:
         this.clearScreen();
         this.pendingAction = 1;
         this.picker.setPriority(this.dateFormat == 2 ? 1 : 3);
         this.picker.setDueDate(this.date);
         this.picker.clear();
         this.state = 3;
         return true;
      case 225:
         this.clearScreen();
         this.pendingAction = 2;
         this.textInput.setLabel(TimeFormat.formatDate(c));
         // Passes the length of the prefilled text, for example 10 for a ten-character date
         // string.
         this.textInput.setDelay(this.textInput.getLabel().length());
         this.textInput.run();
         this.state = 3;
         return true;
      case 226:
         this.clearScreen();
         this.pendingAction = 3;
         this.textInput.setLabel(TimeFormat.formatHourMinute(c));
         this.textInput.setDelay(this.textInput.getLabel().length());
         this.textInput.run();
         this.state = 3;
         return true;
      case 227:
         // customState is the action data 0, 1 or 2 of the chosen format option. The panel is
         // rebuilt to show the new format while keeping the highlighted row.
         this.dateFormat = customState;
         int selection = this.currentScreen.getSelectedIndex();
         this.buildMenu();
         this.currentScreen = ComponentFactory.getInstance().createPanelDialog(this.menu, this);
         this.currentScreen.setSelectedIndex(selection);
         this.state = 3;
         return true;
      case 500:
         this.onDone();
         this.state = 2;
         return true;
      case 503:
         // The panel's value replaces date and dateFormat before getResult reads them. The
         // listener is cleared after one call, so it fires only once.
         this.setTripTime(this.menu.getValue());
         if (this.onDone != null) {
            this.onDone.onResult(this.getResult());
            this.onDone = null;
         }

         this.controller.continueNext();
         this.state = 3;
         return true;
      default:
         this.state = 3;
         return false;
      }
   }

   @Override
   public MenuItem2 getDefaultMode() {
      return SettingsKeys.setting07;
   }

   @Override
   public MenuItem2 getCurrentMode() {
      return !AppContext.getInstance().isOnline() ? null : SettingsKeys.setting03;
   }

   @Override
   public void onDone() {
      this.controller.notifyEventWithKey(2, (KeyPress)null);
   }

   protected void buildMenu() {
      Vector items = new Vector();
      items.addElement((new ComponentBuilder()
         .setItems(NamedKey.create(StringTable.getString(139), TypeTag.OPTION))).setActionId(227).setActionData(0)
         .build());
      items.addElement((new ComponentBuilder()
         .setItems(NamedKey.create(StringTable.getString(14), TypeTag.OPTION))).setActionId(227).setActionData(1)
         .build());
      items.addElement((new ComponentBuilder()
         .setItems(NamedKey.create(StringTable.getString(473), TypeTag.OPTION))).setActionId(227).setActionData(2)
         .build());
      this.menuItemCount = items.size();
      // 0 when a picker is attached, otherwise 1. It is passed to the model as the initially
      // focused input.
      int focusedDateInput = this.hasPicker() ? 0 : 1;
      this.menu = new DatePickerModel(focusedDateInput, StringTable.getString(810), items, this.date, this.dateFormat);
   }

   public TripTime getResult() {
      return TripTime.at(this.date, this.dateFormat);
   }

   @Override
   public boolean isFinished() {
      return this.state == 1 || this.state == 2;
   }
}
