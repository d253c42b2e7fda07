package com.google.googlenav.ui.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.googlenav.ui.view.android.DialogManager;

/**
 * A TemplateView whose text the user edits. When editing is done, the text goes to the dialog
 * manager as the value of the spec's action.
 */
public class EditableTemplateView extends TemplateView implements TextView.OnEditorActionListener {
  private DialogManager dialogManager;

  public EditableTemplateView(Context context, AttributeSet attrs) {
    super(context, attrs);
    textView.setOnEditorActionListener(this);
  }

  @Override
  protected TextView createTextView(Context context) {
    EditText edit = new EditText(context);
    edit.setSingleLine(true);
    edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
    return edit;
  }

  /**
   * The dialog manager that receives the edited text.
   */
  public void setDialogManager(DialogManager dialogManager) {
    this.dialogManager = dialogManager;
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    if (actionId != EditorInfo.IME_ACTION_DONE || dialogManager == null || getSpec() == null
        || !getSpec().hasAction()) {
      return false;
    }
    return dialogManager.dispatchEvent(getSpec().getActionId(), getSpec().getActionData(),
        view.getText().toString());
  }
}
