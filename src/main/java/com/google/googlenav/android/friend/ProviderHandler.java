package com.google.googlenav.android.friend;

import android.os.Handler;
import android.os.Message;

/**
 * Tells the observers of FriendsProvider.CONTENT_URI, on the provider's thread, that the table
 * changed.
 */
final class ProviderHandler extends Handler {
  private final FriendsProvider provider;

  ProviderHandler(final FriendsProvider provider) {
    this.provider = provider;
  }

  @Override
  public void handleMessage(final Message msg) {
    provider.getContext().getContentResolver().notifyChange(FriendsProvider.CONTENT_URI, null);
  }
}
