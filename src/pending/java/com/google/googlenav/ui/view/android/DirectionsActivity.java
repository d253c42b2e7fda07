package com.google.googlenav.ui.view.android;

import com.google.android.apps.maps.R;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.googlenav.android.BaseMapsActivity;
import com.google.googlenav.suggest.android.SuggestView;
import com.google.googlenav.ui.android.StyledTextUtil;

import app.strings.DeviceCapabilities;
import app.strings.Place;
import app.strings.ResourceStrings;

import app.mapview.ItemKey;
import app.mapview.LocationFormatter;
import app.mapview.StyleConstants;

import html.TextUtil;

import model.DirectionsState;

/**
 * Dialog for editing directions.
 *
 * <p>It displays "from" and "to" fields for starting and ending locations, a Search
 * button, and choices of travel mode.
 *
 * <p>The {@link DirectionsState} instance fills in the fields from its own data.
 *
 * <p>All handling of events from the fields are done by calling methods on the {@link
 * DirectionsState} object.
 *
 */
public class DirectionsActivity extends BaseLayoutActivity  {
  /** Displays the start and end locations. */
  private SuggestView fromView;
  private SuggestView toView;

  /** Persistent state for this activity. */
  private DirectionsState state;

  /**
   * Whether the text fields are currently being updated, and should be prevented from affecting the
   * model.
   */
  private boolean updatingText;

  /** A group of radio buttons representing travel modes. */
  private RadioGroup travelModeGroup;

  public DirectionsActivity(BaseMapsActivity activity, MapViewState state) {
    super(activity, state, 2131427334);
  }

  private SuggestMovementMethod suggestMovement(SuggestView view) {
    return (SuggestMovementMethod) view.getMovementMethod();
  }

  /**
   * Gets the location name to display for the {@link Place} on the map for
   * "from" or "to".
   *
   * @param location the location which name we want to display
   * @return displayable name
   */
  private String locationText(Place location) {
    return TextUtil.toPlainText(LocationFormatter.format(location)).trim();
  }

  /** Updates the "from" field using the state start location or an empty string.
   *
   * @param force If true then make sure the field is updated even if it has changed locally
   */
  private void updateFromField(boolean force) {
    // Set while setText runs below, so commitEdits ignores the text changes this method makes
    // itself; the finally block clears it even if an update throws.
    updatingText = true;
    try {
      if (!state.hasStart()) {
        suggestMovement(fromView).setReplaceable(false);
        fromView.setText("");
      } else {
        String locationText = locationText(state.getStart());
        if (state.getStart().isTextQuery()) {
          // A text query is rewritten only when forced or while the field is still marked
          // replaceable, so text the user is typing is not overwritten by a refresh.
          if (force || suggestMovement(fromView).isReplaceable()) {
            suggestMovement(fromView).setReplaceable(false);
            ItemKey item = ItemKey.create(locationText, StyleConstants.QUERY_TEXT);
            fromView.setText(StyledTextUtil.toSpanned(new ItemKey[]{item}));
            fromView.setSelection(fromView.length());
          }
        } else {
          // A resolved place is marked replaceable and fully selected, so typing replaces the
          // whole place text at once.
          suggestMovement(fromView).setReplaceable(true);
          ItemKey item = ItemKey.create(locationText, StyleConstants.PLACE_TEXT);
          fromView.setText(StyledTextUtil.toSpanned(new ItemKey[]{item}));
          selectField(R.id.from_box);
        }
      }
    } finally {
      updatingText = false;
    }
  }

  /**
   * Updates the "to" field using the state end location or an empty string.
   *
   * @param force If true then make sure the field is updated even if it has changed locally
   */
  private void updateToField(boolean force) {
    // Same as updateFromField, for the "to" field.
    updatingText = true;
    try {
      if (!state.hasEnd()) {
        suggestMovement(toView).setReplaceable(false);
        toView.setText("");
      } else {
        String locationText = locationText(state.getEnd());
        if (state.getEnd().isTextQuery()) {
          if (force || suggestMovement(toView).isReplaceable()) {
            suggestMovement(toView).setReplaceable(false);
            ItemKey item = ItemKey.create(locationText, StyleConstants.QUERY_TEXT);
            toView.setText(StyledTextUtil.toSpanned(new ItemKey[]{item}));
            toView.setSelection(toView.length());
          }
        } else {
          suggestMovement(toView).setReplaceable(true);
          ItemKey item = ItemKey.create(locationText, StyleConstants.PLACE_TEXT);
          toView.setText(StyledTextUtil.toSpanned(new ItemKey[]{item}));
          selectField(R.id.to_box);
        }
      }
    } finally {
      updatingText = false;
    }
  }

  /**
   * Selects the entire string in the given field.
   *
   * @param id one of the view ID values {@link R.id#from_box} or {@link R.id#to_box}
   */
  final void selectField(int id) {
    // Any id other than from_box selects the "to" field.
    if (id == R.id.from_box) {
      fromView.setSelection(0, fromView.length());
    } else {
      toView.setSelection(0, toView.length());
    }
  }

  /**
   * Sets up the initial keyboard focus and highlighting.
   *
   * <p>Focus is put on the search button when both fields are filled. If only the "from" field
   * is filled, focus moves to the "to" field.
   */
  private void setupFocus() {
    Button searchButton = createButton(R.id.search, state.searchCommand.label, this);
    if (state.hasStart() && state.hasEnd()) {
      // Both fields are filled, so focus the search button and keep that focus in touch mode.
      searchButton.setFocusableInTouchMode(true);
      searchButton.requestFocus();

      searchButton.setOnFocusChangeListener(new FocusListener(this, searchButton));
    } else if (state.hasStart()) {
      // Only "from" is filled in... so focus onto "to".
      toView.requestFocus();
      // Puts the caret at the start of "to" instead of selecting its text.
      toView.setSelection(0);
    }
  }

  /**
   * Copies text data from the input fields into the {@link DirectionsState} object. Clean up the
   * text that the user entered by trimming whitespace then creating a proper place.
   */
  final void commitEdits() {
    // Skipped while a field is being filled from the state, so that programmatic text is not
    // copied back as a user edit.
    if (!updatingText) {
      // Copy the text to the from box. If the text box is the same as the state
      // do not do anything as it will just cause an unnecessary edit. If it is empty
      // set the place to null. Otherwise trim the whitespace from the strings,
      // create it and set the text.
      String currentText = locationText(state.getStart());
      String textInBox = fromView.getText().toString();
      // Compares the raw box text with the text the state would display. If they match, nothing
      // changes, so an untouched field causes no edit.
      if (!textInBox.equals(currentText)) {
        textInBox = TextUtil.normalize(textInBox, true, true, false);
        // Text that is empty after collapsing whitespace clears the start place (null) instead of
        // creating a place.
        state.controller.setStartPlace(TextUtil.isEmpty(textInBox) ? null : Place.fromText(textInBox));
        // A non-forced refresh leaves a text query alone unless the field is replaceable.
        updateFromField(false);
      }

      // Copy the text to the to box. If the text box is the same as the state
      // do not do anything as it will just cause an unnecessary edit. If it is empty
      // set the place to null. Otherwise trim the whitespace from the strings,
      // create it and set the text.
      currentText = locationText(state.getEnd());
      textInBox = toView.getText().toString();
      if (!textInBox.equals(currentText)) {
        textInBox = TextUtil.normalize(textInBox, true, true, false);
        state.controller.setEndPlace(TextUtil.isEmpty(textInBox) ? null : Place.fromText(textInBox));
        updateToField(false);
      }
    }
  }

  /**
   * Updates the state value for the travel mode from the state of the radio buttons.
   */
  private void readTravelMode() {
    // Maps the checked radio button to travelMode. This must stay in step with the switch in
    // refreshFields. No selection or an unknown id gives mode 0.
    switch (travelModeGroup.getCheckedRadioButtonId()) {
      case 2131558702:
        state.travelMode = 1;
        break;
      case R.id.mode_bicycling:
        state.travelMode = 3;
        break;
      case 2131558704:
        state.travelMode = 2;
        break;
      default:
        state.travelMode = 0;
        break;
    }
  }
  
  public void focusField(int id) {
    findViewById(id).requestFocus();
    if (id == R.id.from_box) {
      fromView.setSelection(0);
    } else if (id == R.id.to_box) {
      toView.setSelection(0);
    }
  }

  /**
   * Handles clicks on the pushpin and search buttons.
   */
  @Override
  protected void handleClick(View view) {
    // Read before any command, so pushpin and search commands both see the mode currently
    // selected.
    readTravelMode();
    switch (view.getId()) {
      case R.id.from_pushpin:
        runCommand(state.fromPushpinCommand);
        break;
      case R.id.to_pushpin:
        runCommand(state.toPushpinCommand);
        break;
      case R.id.search:
        // Copy typed text into the state first, so the checks below use what the user entered.
        commitEdits();
        // If there is no from field or to field set focus to the field and
        // toast a message.
        if (!state.hasStart()) {
          Toast.makeText(activity, ResourceStrings.getString(600), Toast.LENGTH_LONG)
              .show();
          findViewById(R.id.from_box).requestFocus();
          break;
        }
        // The start is added to recent locations before the end is checked, so it is saved even
        // when the search stops for a missing end.
        if (state.getStart().shouldSave()) {
          getController().getSearchHistory().getRecentLocations().add(
              locationText(state.getStart()));
        }
        if (!state.hasEnd()) {
          Toast.makeText(activity, ResourceStrings.getString(599), Toast.LENGTH_LONG)
              .show();
          findViewById(R.id.to_box).requestFocus();
          break;
        }
        if (state.getEnd().shouldSave()) {
          getController().getSearchHistory().getRecentLocations().add(
              locationText(state.getEnd()));
        }
        // Hide the keyboard before the search command takes over the screen.
        hideKeyboard();
        runCommand(state.searchCommand);
        break;
    }
  }

  /**
   * Initializes internal object fields to keep track of the location and text fields in the
   * layout's views.
   */
  @Override
  protected void initViews() {
    // The state must be set before refreshFields and setupFocus, which both read it.
    state = (DirectionsState) session.getActiveState();
    setContentView(2130903077);
    Window window = getWindow();
    window.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
    window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    window.setBackgroundDrawableResource(2130837737);

    fromView = (SuggestView) findViewById(R.id.from_box);
    fromView.setHint(ResourceStrings.getString(769));
    fromView.setSuggestionsEnabled(true);
    fromView.setMovementMethod(new SuggestMovementMethod(this));
    toView = (SuggestView) findViewById(R.id.to_box);
    toView.setHint(ResourceStrings.getString(177));
    toView.setSuggestionsEnabled(true);
    toView.setMovementMethod(new SuggestMovementMethod(this));
    // One watcher is shared by both fields.
    SuggestTextWatcher watcher = new SuggestTextWatcher(this);
    
    fromView.addTextChangedListener(watcher);
    toView.addTextChangedListener(watcher);
    travelModeGroup = (RadioGroup) findViewById(R.id.travel_mode_group);

    // Show the bicycling button only where the device supports it.
    RadioButton bicyclingButton = (RadioButton)findViewById(R.id.mode_bicycling);
    bicyclingButton.setVisibility(
        DeviceCapabilities.supportsBicycling() ? View.VISIBLE: View.GONE);

    ((ImageButton) findViewById(R.id.from_pushpin)).setOnClickListener(this);
    ((ImageButton) findViewById(R.id.to_pushpin)).setOnClickListener(this);

    // Sets the "from" and "to" fields according to values in the {@link DirectionsState}
    // object.
    refreshFields();
    
    // Changes the initial focus according to filled/empty fields.
    setupFocus();
  }

  /**
   * Updates fields from the values in the {@link DirectionsState} object.
   */
  public void refreshFields() {
    // Forced, so the fields always show the state's values, replacing any local edits.
    updateFromField(true);
    updateToField(true);

    // Set the state of the radio buttons.
    switch (state.travelMode) {
      case 0:
        ((RadioButton) findViewById(R.id.mode_all)).setChecked(true);
        break;

      case 1:
        ((RadioButton) findViewById(2131558702)).setChecked(true);
        break;

      case 2:
        ((RadioButton) findViewById(2131558704)).setChecked(true);
        break;

      case 3:
        ((RadioButton) findViewById(R.id.mode_bicycling)).setChecked(true);
        break;
    }
  }

  /**
   * Hides the soft keyboard if a view has focus.
   */
  protected void hideKeyboard() {
    InputMethodManager imm =
      (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Does nothing when there is no input service or no view has focus.
    if (imm != null && getCurrentFocus() != null) {
      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
          0);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Suggestions are stopped for both fields once the activity is no longer visible.
    fromView.stopSuggestions();
    toView.stopSuggestions();
  }
}
