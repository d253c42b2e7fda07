/*
 * Adapts a list dialog held by DialogManager to SelectableModel by forwarding selection ids, item
 * events and selection changes to the inherited dialog, which keeps all selection state.
 */
package com.google.googlenav.ui.view.android;

import android.app.Dialog;

import com.google.googlenav.android.BaseMapsActivity;

import app.panel.PanelModel;
import app.panel.SelectableModel;
import app.ui4.Callback;

/**
 * An Android implementation of a simple list dialog.
 */
public class DialogListView extends DialogManager implements SelectableModel {

  private final int theme;

  public DialogListView(PanelModel parent, int theme, int items[],
      Callback listener, BaseMapsActivity activity) {
    super(parent, listener, activity);
    this.theme = theme;
    dialog.setSelectionIds(items);
  }

  @Override
  public void setPosition(int position) {
    dialog.onItemEvent(position);
  }

  @Override
  public void setItems(int items[]) {
    dialog.onSelectionChanged(items);
  }

  @Override
  public Dialog showDialog(int axis) {
    super.showDialog(axis);
    // Runs after super.showDialog, so the stored theme value reaches onItemEvent only once the
    // dialog is shown.
    dialog.onItemEvent(this.theme);
    return dialog;
  }

  @Override
  public void setSelection(int[] items) {
    dialog.setSelectionIds(items);
  }

  @Override
  public void reset() {
  }

  @Override
  public int getSelectedIndex() {
    // The index is read back from the dialog's initial selection; reset does nothing because no
    // state is kept here.
    return dialog.getInitialSelection();
  }
}
