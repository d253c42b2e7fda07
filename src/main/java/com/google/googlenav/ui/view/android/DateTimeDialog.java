/*
 * Lets the user pick a date and a time through two buttons, each opening a platform picker, plus
 * an option spinner and OK and cancel buttons. One Calendar holds the working value:
 * populateContent seeds it from the model's date, the picker callbacks change it in place, and the
 * button labels are reformatted after each pick. OK wraps the calendar's time and the spinner's
 * selected position in a TripTime, stores it as the model's result and runs the primary action;
 * cancel runs the secondary action.
 */
package com.google.googlenav.ui.view.android;

import com.google.android.apps.maps.R;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.google.googlenav.android.BaseMapsActivity;

import app.ui4.TimeFormat;

import app.dialogs.DatePickerModel;

import timing.TripTime;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Allows the user to specify a date and time.
 */
public class DateTimeDialog extends AbstractMapsDialog
    implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

  /**
   * Null until populateContent creates it and binds it to calendar, so getFormattedDate must not
   * run before populateContent.
   */
  private DateFormat dateFormat;
  private Spinner spinner;
  /**
   * Shared working value read by both pickers, both formatters and the OK result; it is changed in
   * place and never replaced.
   */
  private Calendar calendar = Calendar.getInstance();
  /**
   * Holds the picker most recently shown from onViewClicked and is replaced on each date or time
   * click.
   */
  private Dialog dialog = null;

  public DateTimeDialog(BaseMapsActivity baseMapsActivity, DialogManager dialogManager) {
    super(baseMapsActivity, dialogManager);
  }

  /**
   * Formats the current time.
   */
  private String getDateText() {
    // Formats only the time of day from the working calendar through TimeFormat, and supplies the
    // time button's label.
    return TimeFormat.formatTime(calendar);
  }

  /**
   * Formats the current date.
   */
  private String getFormattedDate() {
    return dateFormat.format(calendar.getTime());
  }

  /**
   * Gets the Model.
   */
  private DatePickerModel getModel() {
    return (DatePickerModel) dialogManager.getModel();
  }

  /**
   * Id 1 builds a date picker and id 2 builds a time picker, both seeded from calendar; any other
   * id returns null. Calendar and DatePickerDialog both count months from zero, so MONTH is passed
   * unchanged. The false argument turns off 24-hour display.
   */
  protected Dialog createDialog(int id) {
    switch (id) {
      case 1:
        return new DatePickerDialog(activity, this, calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
      case 2:
        return new TimePickerDialog(activity, this, calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE), false);
      default:
        return null;
    }
  }

  /**
   * Resyncs an existing picker with the working calendar. The cast must match the id, and ids
   * other than 1 and 2 leave the dialog untouched.
   */
  protected void updateDialog(int id, Dialog dialog) {
    switch (id) {
      case 1:
        ((DatePickerDialog) dialog).updateDate(calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        break;
      case 2:
        ((TimePickerDialog) dialog).updateTime(calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE));
        break;
    }
  }

  @Override
  protected void onViewClicked(View view) {
    DatePickerModel dialogModel = getModel();
    switch (view.getId()) {
      case R.id.when_date_button:
        // A fresh picker is built on each click and then updated; the update repeats the
        // constructor's values, so the calendar is the only source of the picker's state.
        Dialog newDialog = createDialog(1);
        updateDialog(1, newDialog);
        newDialog.show();
        dialog = newDialog;
        break;
      case R.id.when_time_button:
        newDialog = createDialog(2);
        updateDialog(2, newDialog);
        newDialog.show();
        dialog = newDialog;
        break;
      case R.id.when_ok_button:
        // The spinner's selected position goes into the TripTime next to the chosen instant, so
        // the result also carries the option the user selected.
        dialogModel.setResult(TripTime.at(calendar.getTime(), spinner.getSelectedItemPosition()));
        handleItem(dialogModel.primaryAction);
        break;
      case R.id.when_cancel_button:
        handleItem(dialogModel.secondaryAction);
        break;
      default:
        // Any other clicked view closes this dialog without setting a result or running an action.
        hide();
    }
  }

  @Override
  protected void populateContent() {
    DatePickerModel dialogModel = getModel();
    // The layout must be set before the findViewById and bind calls below; calendar must be seeded
    // before dateFormat is bound to it and before the labels are formatted.
    setContentView(R.layout.timepicker_dialog);
    if (dialogModel.title != null) {
      setTitle(dialogModel.title);
    }
    calendar.setTime(dialogModel.date);
    // LONG date style in the default locale. setCalendar makes formatting use this calendar,
    // including its time zone.
    dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
    dateFormat.setCalendar(calendar);

    bindButton(R.id.when_date_button, getFormattedDate(), this);
    Button timeButton = bindButton(R.id.when_time_button, getDateText(), this);

    bindButtonItems(R.id.when_ok_button, dialogModel.primaryAction.items, this);
    bindButtonItems(R.id.when_cancel_button, dialogModel.secondaryAction.items, this);

    spinner = (Spinner) findViewById(R.id.when_option_spinner);
    spinner.setAdapter(new SpinnerItemAdapter(dialogModel.options, dialogManager));
    // The listener is given the time button, so spinner changes can alter that button. Setting the
    // selection after attaching the listener lets it react to the model's initial index.
    spinner.setOnItemSelectedListener(new ButtonVisibilityListener(this, timeButton));
    spinner.setSelection(dialogModel.selectedIndex);
  }

  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    // Only year, month and day change; the hour and minute already chosen are kept.
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, monthOfYear);
    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    setTextOrHide(R.id.when_date_button, (ViewGroup) findViewById(R.id.when_tab),
        getFormattedDate());
  }

  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    // Seconds and milliseconds keep whatever values the calendar already had from the model's
    // date.
    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
    calendar.set(Calendar.MINUTE, minute);
    setTextOrHide(R.id.when_time_button, (ViewGroup) findViewById(R.id.when_tab),
        getDateText());
  }
}
