/*
 * Rebuilds ContactEntry objects from a Parcel by passing it to ContactEntry's parcel constructor,
 * and makes empty arrays of them.
 */
package com.google.googlenav.android.friend;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Enables this to parcelled.
 */
final class ContactInfoCreator implements Parcelable.Creator {

  @Override
  public ContactEntry createFromParcel(final Parcel source) {
    return new ContactEntry(source);
  }

  @Override
  public ContactEntry[] newArray(final int size) {
    return new ContactEntry[size];
  }

}
