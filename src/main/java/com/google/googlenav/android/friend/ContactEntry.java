package com.google.googlenav.android.friend;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact offered for an invitation: its id, name, e-mail address or phone number, and whether
 * it is checked in the confirm list. Parcelled to keep the confirm list across restarts.
 */
final class ContactEntry implements Parcelable {
  public static final Parcelable.Creator CREATOR = new ContactInfoCreator();

  final String id;
  final String name;
  final String email;
  final String number;
  boolean checked;

  ContactEntry(String id, String name, String email, String number) {
    this.id = id;
    this.name = name;
    this.email = email;
    this.number = number;
    this.checked = true;
  }

  /** Reads the fields in the order writeToParcel writes them. */
  ContactEntry(Parcel source) {
    id = source.readString();
    name = source.readString();
    email = source.readString();
    number = source.readString();
    checked = source.readInt() != 0;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(name);
    dest.writeString(email);
    dest.writeString(number);
    dest.writeInt(checked ? 1 : 0);
  }

  /** The name, as the list adapter shows an entry. */
  public String toString() {
    return name;
  }
}
