/*
 * Callback for the invite-method menu: the chosen method's event id becomes the inviteType extra
 * of an InviteActivity intent. The intent is started through ActivityResultDispatcher with the
 * owning ListMenuView receiving the result. Both a choice and onDone close the owner's menu and
 * send event 334 first.
 */
package com.google.googlenav.ui.view.android;

import android.content.Intent;

import com.google.googlenav.android.ActivityResultDispatcher;
import com.google.googlenav.android.friend.InviteActivity;

import app.ui4.Callback;

/**
 * A Callback that's called when selecting an invite method. It starts the
 * InviteActivity with the chosen invite type.
 */
final class InviteDialogListener implements Callback {
  final ListMenuView owner;

  InviteDialogListener(ListMenuView owner) { this.owner = owner; }

  @Override
  public boolean onResult(int eventId, int eventDataInt, Object eventDataObj) {
    // The menu is closed and event 334 sent before the activity starts.
    owner.dialog.close();
    owner.dialogManager.dispatchEvent(334,
        -1, null);

    Intent intent = new Intent();
    intent.setClass(owner.activity, InviteActivity.class);
    intent.putExtra("inviteType", eventId);
    ActivityResultDispatcher.getInstance().startForResult(intent, owner);

    return true;
  }

  @Override
  public void onDone() {
    owner.dialog.close();
    owner.dialogManager
        .dispatchEvent(334, -1, null);
  }
}
