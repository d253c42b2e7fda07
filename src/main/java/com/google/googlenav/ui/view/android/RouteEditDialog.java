/*
 * A route editing dialog with start and end suggestion fields, a travel-mode radio group, and OK,
 * cancel and reverse buttons, all backed by the OptionsDialog model taken from the dialog manager.
 * populateContent loads the model and views; then updateTravelModeRadio copies the model into the
 * fields and radios, and setupFocus chooses the focused control. Edited text returns to the model
 * through commitTextChanges, which turns changed field text into query waypoints. The
 * suppressTextChanges flag keeps the dialog's own setText calls from being read back as edits.
 * Each click first copies the radio choice into the model, and the OK path checks both ends before
 * it fires okAction.
 */
package com.google.googlenav.ui.view.android;

import app.dialog.OptionsDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.googlenav.android.BaseMapsActivity;
import com.google.googlenav.suggest.android.SuggestView;
import com.google.googlenav.ui.android.StyledTextBuilder;

import app.model.NavSettings;
import app.model.RecentList;
import app.model.StringTable;
import app.model.Waypoint;
import app.ui4.LabelText;
import app.ui4.NamedKey;
import app.ui4.TypeTag;

import html.TextUtil;

/**
 * The implementation of the on-device route editing dialog box.
 *
 */
public class RouteEditDialog extends AbstractMapsDialog {

  private OptionsDialog model;
  private SuggestView startSuggest;
  private SuggestView endSuggest;
  private RadioGroup travelModeGroup;
  /**
   * True while updateStartText or updateEndText writes a field; commitTextChanges returns at once
   * while it is set.
   */
  private boolean suppressTextChanges;

  public RouteEditDialog(BaseMapsActivity activity, DialogManager dialogManager) {
    super(activity, dialogManager, 2131427334);
  }

  /**
   * Both fields get a SwitchableMovementMethod in populateContent, so this cast holds only after
   * that setup.
   */
  private SwitchableMovementMethod getSuggestMovement(SuggestView suggestView) {
    return ((SwitchableMovementMethod)(suggestView.getMovementMethod()));
  }

  /**
   * Trimming matters because commitTextChanges compares the field text with this string, and stray
   * whitespace at either edge would make an unchanged field look edited.
   */
  private String formatLocation(Waypoint loc) {
    // Remove the trailing and leading newlines and spaces
    return TextUtil.toPlainText(LabelText.formatLabel(loc)).trim();
  }

  /**
   * With no start, the field is cleared and its movement method turned off. A query start is
   * rewritten only when force is true or the movement method is still active, so text being typed
   * is otherwise left alone. A resolved start is shown highlighted, with the movement method on
   * and all its text selected, ready to be replaced.
   */
  private void updateStartText(boolean force) {
    // The flag is cleared in finally, so it is false again even after the early return for a
    // missing start.
    suppressTextChanges = true;
    try {
      if (!model.hasStart()) {
        getSuggestMovement(startSuggest).setActive(false);
        startSuggest.setText("");
        return;
      }
      String prompt = formatLocation(model.getStart());
      if (model.getStart().isQuery()) {
        if (force || getSuggestMovement(startSuggest).isActive()) {
          getSuggestMovement(startSuggest).setActive(false);
          NamedKey prompts = NamedKey.create(prompt, TypeTag.INPUT_TEXT);
          startSuggest.setText(StyledTextBuilder
              .buildText(new NamedKey[] {prompts}));
          // Puts the cursor after the query text, so typing continues at its end.
          startSuggest.setSelection(startSuggest.length());
        }
      } else {
        getSuggestMovement(startSuggest).setActive(true);
        NamedKey prompts = NamedKey.create(prompt, TypeTag.HIGHLIGHTED_TEXT);
        startSuggest.setText(StyledTextBuilder
            .buildText(new NamedKey[] {prompts}));
        selectField(2131558565);
      }
    } finally {
      suppressTextChanges = false;
    }
  }

  /**
   * Follows the same steps as updateStartText, for the end field and the model's end.
   */
  private void updateEndText(boolean force) {
    suppressTextChanges = true;
    try {
      if (!model.hasEnd()) {
        getSuggestMovement(endSuggest).setActive(false);
        endSuggest.setText("");
        return;
      }
      String prompt = formatLocation(model.getEnd());
      if (model.getEnd().isQuery()) {
        if (force || getSuggestMovement(endSuggest).isActive()) {
          getSuggestMovement(endSuggest).setActive(false);
          NamedKey prompts[] =
            { NamedKey.create(prompt, TypeTag.INPUT_TEXT) };
          endSuggest.setText(StyledTextBuilder.buildText(prompts));
          endSuggest.setSelection(endSuggest.length());
        }
      } else {
        getSuggestMovement(endSuggest).setActive(true);
        NamedKey prompts[] = { NamedKey.create(prompt, TypeTag.HIGHLIGHTED_TEXT) };
        endSuggest.setText(StyledTextBuilder.buildText(prompts));
        selectField(2131558459);
      }
    } finally {
      suppressTextChanges = false;
    }
  }

  /**
   * Any id other than the start field's selects all of the end field's text.
   */
  final void selectField(int suggestId) {
    if (suggestId == 2131558565) {
      startSuggest.setSelection(0, startSuggest.length());
    } else {
      endSuggest.setSelection(0, endSuggest.length());
    }
  }

  /**
   * Binds the OK button to the model's okAction items. With both ends set, the button takes focus
   * even in touch mode and gets a focus listener. With only a start, the end field gets focus with
   * the cursor at its beginning. With no start, nothing is focused here.
   */
  private void setupFocus() {
    Button button = bindButtonItems(2131558568, model.okAction.items, this);
    if (model.hasStart() && model.hasEnd()) {
      // Let the button take focus in touch mode
      button.setFocusableInTouchMode(true);
      button.requestFocus();
      button.setOnFocusChangeListener(new ButtonFocusListener(this, button));
    } else if (model.hasStart()) {
      endSuggest.requestFocus();
      endSuggest.setSelection(0);
    }
  }

  /**
   * For each field whose text differs from the formatted model value, the text is normalized. An
   * empty result sets that end to null and anything else becomes a query waypoint; the field is
   * then refreshed without force. Example: clearing the start field sets the head to null, and the
   * refresh leaves the field empty.
   */
  final void commitTextChanges() {
    // setText can fire the text watchers, so returning here keeps the dialog's own writes from
    // going back into the model.
    if (suppressTextChanges) {
      return;
    }

    String originalStartText = formatLocation(model.getStart());

    String currentStartText = startSuggest.getText().toString();

    if (!currentStartText.equals(originalStartText)) {
      currentStartText = TextUtil.normalize(currentStartText, true, true, false);
      model.request.setHead(
          TextUtil.isEmpty(currentStartText) ? null
              : Waypoint.ofQuery(currentStartText));
      // With force false, a query start keeps the typed text unless its movement method is still
      // active.
      updateStartText(false);
    }

    String originalEndText = formatLocation(model.getEnd());
    String currentEndText = endSuggest.getText().toString();

    if (!currentEndText.equals(originalEndText)) {
      currentEndText = TextUtil.normalize(currentEndText, true, true, false);
      model.request.setTail(
          TextUtil.isEmpty(currentEndText) ? null
              : Waypoint.ofQuery(currentEndText));
      updateEndText(false);
    }
  }

  /**
   * Maps the checked radio button to a mode number, the inverse of updateTravelModeRadio; any
   * other id, including -1 when none is checked, gives mode 0.
   */
  private void readTravelModeSelection() {
    switch (travelModeGroup.getCheckedRadioButtonId()) {
      case 2131558701:
      	model.travelMode = 1;
        break;
      case 2131558702:
      	model.travelMode = 3;
        break;
      case 2131558703:
      	model.travelMode = 2;
        break;
      default:
      	model.travelMode = 0;
        break;
    }
  }

  /**
   * Unlike selectField, this moves focus to the field and puts the cursor at its start rather than
   * selecting the text; other ids only get focus.
   */
  public void focusField(int suggestId) {
    findViewById(suggestId).requestFocus();
    if (suggestId == 2131558565) {
      startSuggest.setSelection(0);
    } else if (suggestId == 2131558459) {
      endSuggest.setSelection(0);
    }
  }

  @Override
  protected void onViewClicked(View v) {
    // Read on every click, so the model holds the current radio choice whichever button was
    // pressed.
    readTravelModeSelection();
    switch (v.getId()) {
      case 2131558568:
        // Typed text must reach the model before the checks below, or they would test the old
        // ends.
        commitTextChanges();
        if (!model.hasStart()) {
          Toast.makeText(activity,
              StringTable.getString(598),
              Toast.LENGTH_LONG).show();
          findViewById(2131558565).requestFocus();
          return;
        }

        // The start query is added before the end is checked, so it stays in the recent list even
        // when the click then stops because the end is missing.
        if (model.getStart().isQuery()) {
          RecentList.open("locationMemory").add(model.getStart());
        }

        if (!model.hasEnd()) {
          Toast.makeText(activity,
              StringTable.getString(597),
              Toast.LENGTH_LONG).show();
          findViewById(2131558459).requestFocus();
          return;
        }

        if (model.getEnd().isQuery()) {
          RecentList.open("locationMemory").add(model.getEnd());
        }

        hideKeyboard();

        handleItem(model.okAction);
        break;

      case 2131558566:
        handleItem(model.cancelAction);
        break;

      case 2131558569:
        handleItem(model.reverseAction);
        break;

      default:
        // Do nothing.
        break;
    }
  }

  @Override
  protected void populateContent() {
    // The model must be loaded before updateTravelModeRadio and setupFocus read it at the end of
    // this method.
    model = (OptionsDialog) dialogManager.getModel();
    setContentView(2130903077);

    // Fill the whole window, anchored at the top.
    Window window = getWindow();
    window.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
    window.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    window.setBackgroundDrawableResource(2130837737);

    startSuggest = (SuggestView) findViewById(2131558565);
    startSuggest.setHint(StringTable.getString(766));
    startSuggest.setSuggestionsEnabled(true);
    startSuggest.setMovementMethod(new SwitchableMovementMethod(this));
    endSuggest = (SuggestView) findViewById(2131558459);
    endSuggest.setHint(StringTable.getString(175));
    endSuggest.setSuggestionsEnabled(true);
    endSuggest.setMovementMethod(new SwitchableMovementMethod(this));

    // One watcher instance serves both fields.
    SuggestTextWatcher textWatcher = new SuggestTextWatcher(this);
    startSuggest.addTextChangedListener(textWatcher);
    endSuggest.addTextChangedListener(textWatcher);

    travelModeGroup = (RadioGroup) findViewById(2131558460);
    final RadioButton transitButton = (RadioButton) findViewById(2131558702);
    transitButton.setVisibility(NavSettings.isLegacyMode() ?
        View.VISIBLE :
        View.GONE);

    ((ImageButton) findViewById(2131558566)).setOnClickListener(this);
    ((ImageButton) findViewById(2131558569)).setOnClickListener(
        this);

    // These run last because they write both fields and check a radio. Only cancel and reverse get
    // their listeners above; the OK button is bound in setupFocus.
    updateTravelModeRadio();
    setupFocus();
  }

  /**
   * Also rewrites both fields with force, then checks the radio for model modes 0 to 3; any other
   * mode leaves the group unchanged.
   */
  public void updateTravelModeRadio() {
    updateStartText(true);
    updateEndText(true);
    switch (model.travelMode) {
      case 0:
        ((RadioButton) findViewById(2131558700)).setChecked(true);
        break;
      case 1:
        ((RadioButton) findViewById(2131558701)).setChecked(true);
        break;
      case 2:
        ((RadioButton) findViewById(2131558703)).setChecked(true);
        break;
      case 3:
        ((RadioButton) findViewById(2131558702)).setChecked(true);
        break;
      default:
        break;
    }
  }

  /**
   * Hides the keyboard.
   */
  protected void hideKeyboard() {
    // Does nothing when the input service is missing or no view in the dialog has focus, since the
    // window token comes from the focused view.
    InputMethodManager im = (InputMethodManager)
        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (im != null) {
      if (this.getCurrentFocus() != null) {
        // currentFocus is the widget that has the input focus.
        im.hideSoftInputFromWindow(
            getCurrentFocus().getWindowToken(),
            0 // no flags
            );
      }
    }
  }

  @Override
  public void onStop() {
    // Stops suggestion work for both fields once the dialog stops.
    super.onStop();
    startSuggest.stopSuggestions();
    endSuggest.stopSuggestions();
  }
}
