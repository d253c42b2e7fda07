/*
 * Mirrors the app's layer panels into LayerInfoProvider. Each change inserts a row describing
 * either a busy quiz screen, recorded as a search, or a layer view that has details; clear removes
 * all rows. Only view types 0 and 6 are recorded. Every accepted change appends a new row rather
 * than updating one, so rows accumulate until clear.
 */
package com.google.googlenav.android.layer;

import layers.LayerChangeListener;

import android.app.Activity;
import android.content.ContentValues;

import com.google.googlenav.android.AndroidState;

import app.browser2.AbstractItemPanel;
import app.browser2.LayerView;
import app.browser2.QuizScreen;
import app.layers.LayerModel;

public class LayerInfoUpdater implements LayerChangeListener {

  private final AndroidState host;

  public LayerInfoUpdater(AndroidState host) {
    this.host = host;
  }

  @Override
  public void clear() {
    getActivity().getContentResolver().delete(LayerInfoProvider.CONTENT_URI, null, null);
  }

  @Override
  public void onItemChanged(AbstractItemPanel item) {
    String displayName;
    String layerId;
    boolean isActive;
    boolean isSearch;
    // Type 0 is cast to QuizScreen and type 6 to LayerView, so another class with those types
    // would throw ClassCastException. Search rows store a null layer id, which the schema allows,
    // while layer rows store the details key.
    switch (item.getViewType()) {
      case 0:
        QuizScreen quizScreen = (QuizScreen) item;
        if (!quizScreen.isBusy()) {
          return;
        }
        layerId = null;
        displayName = item.getTitle();
        isActive = item.isStarted();
        isSearch = true;
        break;
      case 6:
        LayerView layerView = (LayerView) item;
        LayerModel details = layerView.getDetails();
        // Layer views without details are skipped, since their key is needed for the layerId
        // column.
        if (details == null) {
          return;
        }
        layerId = details.getKey();
        displayName = item.getTitle();
        isActive = item.isStarted();
        isSearch = false;
        break;
      default:
        return;
    }
    ContentValues values = new ContentValues();
    values.put("layerId", layerId);
    values.put("layerDisplayName", displayName);
    values.put("isActive", isActive);
    values.put("isSearch", isSearch);
    getActivity().getContentResolver().insert(LayerInfoProvider.CONTENT_URI, values);
  }

  /**
   * Looks up the activity through host on each call instead of caching it.
   */
  protected Activity getActivity() {
    return host.getActivity();
  }
}
