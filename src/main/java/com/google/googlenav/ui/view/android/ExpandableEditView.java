/*
 * Binds an EditModel into an existing view tree as a text field with an action button, an optional
 * clear button and an optional detail row, and switches the layout between a two-line expanded
 * form and a one-line collapsed form. bind looks up every child view and sets ready, so the other
 * methods that touch those views depend on it running first. Text edits reach the DialogManager as
 * event 409 and toggle the action button, while button clicks hand the model's items to the
 * PanelDialog. In compact mode, onModeChanged collapses or expands the view and sends 408 or 407.
 */
package com.google.googlenav.ui.view.android;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.googlenav.ui.android.StyledTextBuilder;

import app.model.StringTable;
import dialog.EditModel;

/**
 * A text field with an action button, a clear button and an optional detail
 * row, which can be shown expanded or collapsed.
 */
public class ExpandableEditView implements TextWatcher, View.OnClickListener,
    View.OnFocusChangeListener {

  private View container;
  private TextView textField;
  private Button actionButton;
  private ImageButton clearButton;
  private TextView detailText;
  private Button detailButton;
  private View detailContainer;
  private EditModel data;

  /**
   * Set only at the end of bind; until then onModeChanged ignores mode changes.
   */
  private boolean ready;
  /**
   * True when the model's compactMode is 0; only a compact view can collapse.
   */
  private boolean compact;
  /**
   * When true, the next focus loss on the text field does not expand the view.
   */
  private boolean ignoreFocus;
  /**
   * Last flag passed to setExpanded, so onModeChanged acts only on a real change of state.
   */
  private boolean expanded;

  private final DialogManager listener;
  private final PanelDialog callback;
  private final int mode;

  public ExpandableEditView(DialogManager listener,
                            PanelDialog callback,
                            int mode) {
    this.listener = listener;
    this.callback = callback;
    this.mode = mode;
  }

  /**
   * A non-compact view always takes the expanded branch, yet expanded still records the requested
   * flag, so setExpanded(false) there leaves the layout expanded with the flag false.
   */
  private void setExpanded(boolean expand) {
    if (expand || !compact) {
      textField.setLines(2);
      actionButton.setVisibility(View.VISIBLE);
      // The clear button's visibility changes only when the model has a clear action; otherwise it
      // stays gone from bindClearButton.
      if (data.clearAction != null) {
        clearButton.setVisibility(View.VISIBLE);
      }
      if (isDetailMode()) {
        detailContainer.setVisibility(View.VISIBLE);
        // Only mode 1 shows the detail button; mode 2 shows the detail text without it.
        if (mode == 1) {
          detailButton.setVisibility(View.VISIBLE);
        }
        detailText.setVisibility(View.VISIBLE);
        detailButton.setText(StringTable.getString(215));
      }
    } else {
      textField.setLines(1);
      actionButton.setVisibility(View.GONE);
      if (data.clearAction != null) {
        clearButton.setVisibility(View.GONE);
      }
      if (isDetailMode()) {
        detailContainer.setVisibility(View.GONE);
        detailText.setVisibility(View.GONE);
        detailButton.setVisibility(View.GONE);
      }
    }
    // Line count and visibility changes alter the container's size, so a new layout pass is
    // requested.
    container.requestLayout();
    expanded = expand;
  }

  private void bindIcon() {
    PlaceListView.loadIcon(
        (ImageView) container.findViewById(2131558403),
        data.icon);
  }

  private void bindTextField() {
    textField = (TextView) container.findViewById(2131558409);
    textField.setHint(StyledTextBuilder.buildText(data.hint.items));
    textField.addTextChangedListener(this);
    textField.setOnFocusChangeListener(this);
    textField.setOnClickListener(this);
    refreshText();
  }

  private void bindActionButton() {
    actionButton = (Button) container.findViewById(2131558412);
    actionButton.setText(StyledTextBuilder.buildText(data.action.items));
    // Starts disabled when the initial text is null or empty, the same rule afterTextChanged
    // applies later.
    setActionEnabled(!TextUtils.isEmpty(getInitialText()));
    actionButton.setOnClickListener(this);
  }

  private void bindDetailViews() {
    detailButton = (Button) container.findViewById(2131558431);
    detailContainer = container.findViewById(2131558428);
    detailText = (TextView) detailContainer.findViewById(2131558430);
    // In mode 2 the detail button stays hidden.
    if (isDetailMode()) {
      detailText.setText(StyledTextBuilder.buildText(data.detail.items));
      detailButton.setOnClickListener(this);
      if (mode == 2) {
        detailButton.setVisibility(View.GONE);
      }
    } else {
      detailContainer.setVisibility(View.GONE);
      detailText.setVisibility(View.GONE);
      detailButton.setVisibility(View.GONE);
    }
  }

  private void bindClearButton() {
    clearButton = (ImageButton) container.findViewById(2131558411);
    if (data.clearAction != null) {
      clearButton.setOnClickListener(this);
    }
    // Always starts gone; setExpanded at the end of bind decides its visibility.
    clearButton.setVisibility(View.GONE);
  }

  private boolean isDetailMode() {
    return mode == 1
        || mode == 2;
  }

  private CharSequence getInitialText() {
    // A null text model gives an empty string, so the field starts blank.
    return data.text != null ? StyledTextBuilder.buildText(data.text.items) : "";
  }

  public void refreshText() {
    textField.setText(getInitialText());
  }

  /**
   * In mode 0 a collapsed view sends 407 and expands; any other mode makes an expanded view send
   * 408 and collapse. Repeating the current state sends nothing.
   */
  public void onModeChanged(int newMode) {
    if (ready && compact) {
      if (newMode == 0 && !expanded) {
        listener.dispatchEvent(407, -1, null);
        setExpanded(true);
      } else if (newMode != 0 && expanded) {
        listener.dispatchEvent(408, -1, null);
        setExpanded(false);
      }
    }
  }

  public void bind(EditModel data, View container) {
    this.data = data;
    this.container = container;
    bindIcon();
    // The action button is bound before the text field because refreshText, inside bindTextField,
    // fires afterTextChanged, which calls setActionEnabled on actionButton.
    bindActionButton();
    bindTextField();
    bindDetailViews();
    bindClearButton();
    ready = true;
    // compact is computed after the bind helpers, so the setExpanded call below is the first to
    // use it.
    compact = (this.data.compactMode == 0);
    // Ensure consistent initial setup in all cases.
    setExpanded(this.data.startExpanded);
  }

  /**
   * Whether or not to enable the action button.
   */
  public void setActionEnabled(boolean enabled) {
    actionButton.setClickable(enabled);
    actionButton.setEnabled(enabled);
    actionButton.setFocusable(enabled);
  }

  @Override
  public void afterTextChanged(Editable s) {
    // getText trims, so text of only spaces counts as blank and keeps the action button disabled,
    // and the listener receives the trimmed string.
    String text = getText();
    listener.dispatchEvent(409, -1, text);
    boolean isBlank = TextUtils.isEmpty(text);
    setActionEnabled(!isBlank);
  }

  public String getText() {
    return textField.getText().toString().trim();
  }

  // implementation of TextWatcher (unused)
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onClick(View v) {
    // Clicking the text field expands even a compact view; the other ids send the model's action,
    // clear and detail items to the PanelDialog.
    switch (v.getId()) {
    case 2131558412:
      callback.handleItem(data.action);
      break;
    case 2131558409:
      setExpanded(true);
      break;
    case 2131558411:
      callback.handleItem(data.clearAction);
      break;
    case 2131558431:
      callback.handleItem(data.detail);
      break;
    default:
      break;
    }
  }

  // implementation of OnFocusChangeListener
  @Override
  public void onFocusChange(View target, boolean focused) {
    // Losing focus on the text field expands the view unless focus changes
    // are being ignored.
    if (target.getId() == 2131558409 && !focused) {
      if (!ignoreFocus) {
        setExpanded(true);
      }
    }
    // Cleared on every focus change, so a set flag skips at most one focus loss.
    ignoreFocus = false;
  }

  // implementation of TextWatcher (unused)
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
