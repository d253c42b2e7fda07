/*
 * Spinner adapter whose dropdown rows are the template list's usual rows, while the closed spinner
 * shows the selected spec in a spinner_row TemplateView.
 */
package com.google.googlenav.ui.view.android;

import com.google.android.apps.maps.R;
import app.dialog.DialogModel;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

import com.google.googlenav.ui.android.TemplateView;

import app.ui4.ComponentSpec;


/**
 * Spinner adapter that shows each item in a template view.
 */
public class SpinnerItemAdapter extends TemplateListAdapter implements SpinnerAdapter {

  public SpinnerItemAdapter(DialogModel model, DialogManager dialogManager) {
    super(model, dialogManager);
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    // Dropdown rows come from the parent adapter's getView, not from this class's override.
    return super.getView(position, convertView, parent);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ComponentSpec spec = (ComponentSpec) getItem(position);
    final TemplateView view;
    // A recycled view is reused only when it is a TemplateView whose id equals the layout resource
    // id R.layout.spinner_row; otherwise a new row is inflated.
    if (convertView instanceof TemplateView && convertView.getId() == R.layout.spinner_row) {
      view = (TemplateView) convertView;
    } else {
      LayoutInflater vi =
          (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = (TemplateView) vi.inflate(R.layout.spinner_row, parent, false);
    }
    view.bind(spec);
    return view;
  }
}
