/*
 * Handles a pick from the destination suggestions. It copies the suggestion text into the shortcut
 * name and, for a contact row, loads that contact's photo as the custom gallery icon. Any other
 * outcome clears the custom icon, and each change notifies the adapter so the gallery's count and
 * images refresh.
 */
package com.google.googlenav.android.widget.gohome;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Contacts;
import android.view.View;
import android.widget.AdapterView;

import com.google.googlenav.ui.view.android.SuggestionCursorAdapter;

import html.TextUtil;

final class ItemClickListener implements AdapterView.OnItemClickListener {

  final GoHomeCreateShortcutActivity activity;
  final SuggestionCursorAdapter contactsAdapter;

  ItemClickListener(GoHomeCreateShortcutActivity activity,
      SuggestionCursorAdapter contactsAdapter) {
    this. activity = activity;
    this.contactsAdapter = contactsAdapter;
  }

  @Override
  @SuppressWarnings("deprecation")
  public void onItemClick(AdapterView parent, View v, int position, long id) {
    // Update the name with the contact pick.
    String name = contactsAdapter.getSuggestionText();
    // An empty suggestion leaves any name the user already typed.
    if (!TextUtil.isEmpty(name)) {
      activity.nameView.setText(name);
    }

    // If it is a valid contact
    if (contactsAdapter.isContactRow()) {

      // Load the contact picture
      Uri person = ContentUris.withAppendedId(Contacts.People.CONTENT_URI,
          contactsAdapter.getSuggestionId());
      // With no placeholder resource given, a contact without a photo yields null.
      Bitmap contactPic = Contacts.People.loadContactPhoto(v.getContext(),
          person, 0, null);

      // Set is as the selected gallery item
      if (contactPic != null) {
        activity.iconAdapter.setCustomIcon(contactPic);
        activity.iconAdapter.notifyDataSetChanged();
        // The custom icon occupies the last slot, so selecting count - 1 picks the photo; with 8
        // items, position 7 is selected.
        activity.iconGallery.setSelection(activity.iconGallery.getCount() - 1);
      } else {
        activity.iconAdapter.clearCustomIcon();
        activity.iconAdapter.notifyDataSetChanged();
      }
    } else {
      activity.iconAdapter.clearCustomIcon();
      activity.iconAdapter.notifyDataSetChanged();
    }
  }
}
