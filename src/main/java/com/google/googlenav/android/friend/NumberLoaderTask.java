package com.google.googlenav.android.friend;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Worker-thread part of InviteActivity's Send: looks up the name, email and number of every
 * selected contact, keys the entries by position 0..n-1, and then shows the confirm dialog on the
 * UI thread. Contacts with nothing to show are left out.
 */
final class NumberLoaderTask implements Runnable {
  private final InviteActivity activity;

  NumberLoaderTask(final InviteActivity activity) {
    this.activity = activity;
  }

  public void run() {
    final HashMap entries = new HashMap();
    Iterator it = new ContactSelection(activity).getSelectedIds().iterator();
    while (it.hasNext()) {
      ContactEntry entry = activity.loadContactInfo((String) it.next());
      if (entry != null) {
        entries.put(entries.size(), entry);
      }
    }
    activity.runOnUiThread(new Runnable() {
      public void run() {
        activity.confirmedContacts = entries;
        activity.loadNumbersAndEmails();
      }
    });
  }
}
