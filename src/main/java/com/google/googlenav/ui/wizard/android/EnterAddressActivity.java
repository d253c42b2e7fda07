/*
 * Popup activity with an address field and Search and Cancel buttons. Search, or Enter or D-pad
 * center pressed in the field, returns the text as the "ADDRESS_EXTRA" extra with RESULT_OK and
 * finishes. Cancel finishes without setting a result, so the caller receives RESULT_CANCELED,
 * which ResultHandler ignores.
 */
package com.google.googlenav.ui.wizard.android;

import com.google.android.apps.maps.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.model.StringTable;

/**
 * Activity for entering an address by keyboard.
 */
public class EnterAddressActivity extends Activity implements View.OnClickListener,
    View.OnKeyListener {

  private void submitFromField(View view) {
    // The view must be an EditText; both callers pass the address field.
    String text = ((EditText) view).getText().toString();
    returnAddress(text);
  }

  private void returnAddress(String addr) {
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    // This key must match the one AddressResultHandler reads from the returned intent.
    intent.putExtra("ADDRESS_EXTRA", addr);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.searchButton:
        View editText = findViewById(R.id.addressField);
        submitFromField(editText);
        break;
      case R.id.cancelButton:
        // No setResult call is made, so Android delivers RESULT_CANCELED to the caller.
        finish();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Have a custom popup window layout
    Window window = this.getWindow();
    window.setBackgroundDrawableResource(R.drawable.bg_trans);
    // requestWindowFeature must come before setContentView; Android throws if a feature is
    // requested after content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.wizard_input_popup);

    // Set title
    TextView titleView = (TextView) this.findViewById(R.id.inputPopupTitle);
    titleView.setText(StringTable.getString(179));

    // Set "Search" button
    Button button = (Button) findViewById(R.id.searchButton);
    button.setText(StringTable.getString(581));
    button.setOnClickListener(this);

    // Set "Cancel" button
    button = (Button) findViewById(R.id.cancelButton);
    button.setText(StringTable.getString(97));
    button.setOnClickListener(this);

    // Set listener to detect "enter" on keyboard
    EditText editText = (EditText) findViewById(R.id.addressField);
    editText.setOnKeyListener(this);
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    boolean handled = false;
    // Only the key-down action submits, so one press of Enter sends the address once rather than
    // again on release.
    if (v.getId() == R.id.addressField
        && event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
          submitFromField(v);
          handled = true;
          break;
      }
    }
    // Returning false for other keys lets the field handle normal typing.
    return handled;
  }
}
