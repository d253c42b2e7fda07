package app.dialogs;

import java.util.Date;
import java.util.Vector;

import app.dialog.DialogModel;
import app.panel.PanelModel;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TypeTag;
import timing.TripTime;

/**
 * The trip time picker (type 6): a date and time, one of the time options (leave at, arrive by,
 * ...), and OK (action 503) and cancel (action 500) buttons. The dialog hands the chosen time
 * back with setResult.
 */
public class DatePickerModel extends PanelModel {
  /** Input the dialog focuses first: 0 the date picker, 1 the options. */
  public final int focusedInput;
  /** The moment shown and edited. */
  public final Date date;
  /** The time option rows. */
  public final DialogModel options;
  /** The selected time option. */
  public final int selectedIndex;
  public final ComponentSpec primaryAction;
  public final ComponentSpec secondaryAction;
  private TripTime result;

  public DatePickerModel(int focusedInput, String title, Vector options, Date date,
      int selectedIndex) {
    super(6, 0, title, null);
    this.focusedInput = focusedInput;
    this.date = date;
    this.options = new DialogModel(title, null, options, null);
    this.selectedIndex = selectedIndex;
    this.primaryAction = new ComponentBuilder().setItems(
        NamedKey.create(SettingsKeys.setting09.getTitle(), TypeTag.SOFTKEY)).setActionId(503).build();
    this.secondaryAction = new ComponentBuilder().setItems(
        NamedKey.create(SettingsKeys.setting01.getTitle(), TypeTag.SOFTKEY)).setActionId(500).build();
    this.result = TripTime.at(date, selectedIndex);
  }

  public void setResult(TripTime result) {
    this.result = result;
  }

  /** The chosen time: what the dialog set, else the one it was opened with. */
  public TripTime getValue() {
    return result;
  }
}
