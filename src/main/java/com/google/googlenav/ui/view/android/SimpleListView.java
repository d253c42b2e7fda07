/*
 * Panel dialog in which each section is an edit row bound through an ExpandableEditView. Clicks
 * and list selections are forwarded to the helper of the most recently created section.
 */
package com.google.googlenav.ui.view.android;

import com.google.android.apps.maps.R;
import android.view.View;
import android.widget.AdapterView;

import com.google.googlenav.android.BaseMapsActivity;

import dialog.EditModel;
import app.panel.PanelModel;

public class SimpleListView extends PanelDialog {
  private final boolean isPrimary;
  private ExpandableEditView listHelper;

  public SimpleListView(BaseMapsActivity a, DialogManager m, int x, boolean isPrimary) {
    super(a, m, x);
    this.isPrimary = isPrimary;
  }

  @Override
  protected View createSectionView(PanelModel section) {
    View listRoot = getLayoutInflater().inflate(R.layout.picker_row_layout, null);
    // Each call replaces listHelper, so only the last section's helper gets later events; the
    // section must be an EditModel.
    listHelper = new ExpandableEditView(dialogManager, this,
      isPrimary ? 1 : 2);
    listHelper.bind((EditModel) section, listRoot);
    return listRoot;
  }

  @Override
  protected void onViewClicked(View source) {
    listHelper.onClick(source);
  }

  @Override
  protected void handleItemSelection(AdapterView parent, int selectedItemId) {
    // The helper is notified before the base handling, the reverse of the order used in
    // ListMenuView.
    listHelper.onModeChanged(selectedItemId);
    super.handleItemSelection(parent, selectedItemId);
  }
}
