/*
 * Supplies suggestions for an address box from contacts. Each typed constraint is passed to the
 * ContactsAccessor query on a background thread, and each row is shown as "name <email>" or as the
 * bare email. Choosing a row inserts its RFC 822 form. The accessor's cursor must hold the two
 * contacts_accessor_* columns that both display and conversion read.
 */
package com.google.googlenav.android.friend;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.google.googlenav.android.friend.contacts.ContactsAccessor;

public class ContactAutoCompleteAdapter extends ResourceCursorAdapter {

  private ContentResolver contentResolver;
  private ContactsAccessor contactsAccessor;

  public ContactAutoCompleteAdapter(final Context context, final ContactsAccessor accessor) {
    // No cursor yet; rows exist only after the first constraint query.
    super(context, android.R.layout.simple_dropdown_item_1line, null /* cursor */);
    contentResolver = context.getContentResolver();
    this.contactsAccessor = accessor;
  }


  @Override
  public final String convertToString(final Cursor cursor) {
    String name = cursor.getString(
        cursor.getColumnIndex("contacts_accessor_contact_display_name"));
    String email = cursor.getString(
        cursor.getColumnIndex("contacts_accessor_email_address"));
    // The null comment leaves only the name and address in the token text.
    return new Rfc822Token(name, email, null).toString();
  }
  
  

  private final  String buildDisplayText(final Cursor cursor) {
    StringBuilder sb = new StringBuilder();
    boolean hasDisplayName = false;
    String name = cursor.getString(
        cursor.getColumnIndex("contacts_accessor_contact_display_name"));
    String email = cursor.getString(
        cursor.getColumnIndex("contacts_accessor_email_address"));

    if (!TextUtils.isEmpty(name)) {
      sb.append(name);
      hasDisplayName = true;
    }

    // Example: name "Ann" and email "a@x" give "Ann <a@x>"; an empty or null name gives just
    // "a@x".
    if (hasDisplayName) {
      sb.append(" <");
    }
    sb.append(email);
    if (hasDisplayName) {
      sb.append('>');
    }
    
    return sb.toString();
  }

  
  @Override
  public final void bindView(final View view, final Context context, final Cursor cursor) {
    TextView label = (TextView) view;
    label.setText(buildDisplayText(cursor));
  }

  @Override
  public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
    // The null projection and the false flag are passed to the accessor unchanged.
    return contactsAccessor.query(contentResolver, null /*projection */, false, constraint);
  }
}
