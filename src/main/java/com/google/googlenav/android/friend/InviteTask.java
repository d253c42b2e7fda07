package com.google.googlenav.android.friend;

import app.common.LongList;
import app.locationhistory.TimelineSyncRequest;
import callbacks.MapCallbacks;

import java.io.DataInput;
import java.util.Vector;

/**
 * The friend request that InviteActivity sends: the addresses to invite go out as added names.
 * When the server has answered, the activity's result handler gets message 1.
 */
final class InviteTask extends TimelineSyncRequest {
  private final InviteActivity activity;

  InviteTask(final InviteActivity activity, final LongList baseList, final Vector addedNames,
             final Vector removedNames, final LongList updatedA, final LongList updatedB,
             final LongList updatedC, final LongList updatedD, final LongList updatedE,
             final MapCallbacks connection) {
    super(baseList, addedNames, removedNames, updatedA, updatedB, updatedC, updatedD, updatedE,
        connection);
    this.activity = activity;
  }

  @Override
  public boolean read(final DataInput input) {
    boolean done = super.read(input);
    activity.resultHandler.sendEmptyMessage(1);
    return done;
  }
}
