/*
 * Contract for the map activity's host. It covers search history, cancelling notifications,
 * showing layer views with an optional progress dialog, showing friends, and intent access: the
 * current intent and its type, passing an intent to the next matching activity, starting
 * activities, and reading a data column from a content URI.
 */
package com.google.googlenav.android;

import android.content.Intent;
import android.net.Uri;

import app.browser2.LayerManager;
import com.google.android.maps.MapsActivity;
import com.google.googlenav.ui.view.android.ProgressDialogView;

public interface MapsActivityHost {
    public void addToSearchHistory(String query);

    public void cancelNotification(int id);

    public void showPublicUpdatesLayer(LayerManager view);

    public void showFriendsLayer(LayerManager view);

    public void displayViewWith(LayerManager view, ProgressDialogView dialog);

    public void showFriends();

    public Intent getIntent();

    public String getIntentType(Intent intent);

    public boolean startNextMatchingActivity(Intent intent);

    public void startActivity(Intent intent);

    public MapsActivity getActivity();

    public String queryDataColumn(Uri uri);
}
