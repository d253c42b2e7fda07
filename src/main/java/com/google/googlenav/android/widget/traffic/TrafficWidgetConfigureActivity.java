/*
 * Lets the user name a widget and enter its start and end points, then stores the widget and
 * triggers its first traffic fetch. onCreate reads the widget id, presets a cancelled result, and
 * wires the three fields, shared suggestions adapter and save button; the click listener calls
 * saveWidget, which inserts the row, queues the id, starts the update service and returns
 * RESULT_OK.
 */
package com.google.googlenav.android.widget.traffic;

import app.model.StringTable;
import logging.Logger;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.apps.maps.R;
import com.google.googlenav.android.AndroidGmmDelegate;
import com.google.googlenav.ui.view.android.SuggestionCursorAdapter;

public class TrafficWidgetConfigureActivity extends Activity {

  private TextView titleView;
  private AutoCompleteTextView startPointView;
  private AutoCompleteTextView endPointView;

  private int widgetId = 0;
  Button saveButton;

  private void setLabelText(int resId, int stringId) {
    TextView tv = (TextView) findViewById(resId);
    tv.setText(StringTable.getString(stringId));
  }

  /**
   * All three fields must be non-empty; this sets the save button's initial state.
   */
  final boolean isInputValid() {
    return titleView.getText().length() != 0 && startPointView.getText().length() != 0 &&
        endPointView.getText().length() != 0;
  }

  final void saveWidget() {
    Logger.log((short) 72);

    ContentValues values = new ContentValues();
    // The widget id becomes the row id, so later lookups by widget id find this row.
    values.put(TrafficWidgetContract._ID, Integer.valueOf(widgetId));
    values.put("title", titleView.getText().toString());
    values.put("startPoint", startPointView.getText().toString());
    values.put("endPoint", endPointView.getText().toString());
    // -1 marks no fetch yet; configured 1 is what the update service requires before it requests
    // traffic.
    values.put("lastUpdated", Integer.valueOf(-1));
    values.put("configured", Integer.valueOf(1));

    getContentResolver().insert(TrafficWidgetContract.CONTENT_URI, values);

    TrafficUpdateService.enqueueWidgets(new int[] {
      widgetId});
    startService(new Intent(this, TrafficUpdateService.class));

    setResultCode(Activity.RESULT_OK);
    finish();
  }

  public void setResultCode(int code) {
    Intent result = new Intent();
    // The host needs the widget id in the result to match it to the placed widget.
    result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    setResult(code, result);
  }

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    setContentView(2130903145);
    AndroidGmmDelegate.initServices(this);
    widgetId =
        getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
            widgetId);
    // Set before anything else so leaving the screen without saving reports a cancel for this
    // widget.
    setResultCode(Activity.RESULT_CANCELED);
    // 0 is AppWidgetManager.INVALID_APPWIDGET_ID, so a missing id extra ends the activity at once.
    if (widgetId == 0) {
      finish();
      return;
    }
    setLabelText(R.id.titleLabel, 820);
    setLabelText(R.id.endPointLabel, 822);
    setLabelText(R.id.startPointLabel, 818);
    titleView = (TextView) findViewById(R.id.titleEditText);
    startPointView = (AutoCompleteTextView) findViewById(R.id.startPointEditText);
    endPointView = (AutoCompleteTextView) findViewById(R.id.endPointEditText);
    saveButton = (Button) findViewById(R.id.saveButton);
    SuggestionCursorAdapter adapter = SuggestionCursorAdapter.createForQuery(this);
    startPointView.setAdapter(adapter);
    endPointView.setAdapter(adapter);
    InputTextWatcher listener = new InputTextWatcher(this);
    titleView.addTextChangedListener(listener);
    startPointView.addTextChangedListener(listener);
    endPointView.addTextChangedListener(listener);
    saveButton.setText(StringTable.getString(821));
    saveButton.setEnabled(isInputValid());
    saveButton.setOnClickListener(new ConfigureClickListener(this));
  }
}
