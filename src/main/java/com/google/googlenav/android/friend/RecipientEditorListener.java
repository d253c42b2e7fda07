package com.google.googlenav.android.friend;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's send or done action on the typed recipients sends the invites, as the Send
 * button does.
 */
final class RecipientEditorListener implements TextView.OnEditorActionListener {
  private final InviteActivity activity;

  RecipientEditorListener(final InviteActivity activity) {
    this.activity = activity;
  }

  public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
            && event.getAction() == KeyEvent.ACTION_DOWN)) {
      activity.inviteTypedAddresses();
      return true;
    }
    return false;
  }
}
