package com.google.googlenav.ui.view.android;

import app.dialog.DialogModel;
import app.model.NavSettings;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.googlenav.ui.android.EditableTemplateView;
import com.google.googlenav.ui.android.TemplateView;

import app.ui4.ComponentSpec;

/**
 * A list adapter that uses a TemplateView sub-class to render this list
 * model's data.
 */
public class TemplateListAdapter extends BaseAdapter {

  /**
   * Editable items take the editable layout whatever their gap is. Gaps not listed fall back to
   * the default layout.
   */
  private static int getLayoutForItem(ComponentSpec item) {
    int tag;
    if (item.isEditable()) {
      tag = 2130903108;
    } else {
      switch (item.gap) {
      case 1:
        tag = 2130903104;
        break;
      case 2:
        tag = 2130903112;
        break;
      case 3:
        tag = 2130903076;
        break;
      case 4:
        tag = 2130903103;
        break;
      case 7:
        tag = 2130903113;
        break;
      case 8:
        tag = 2130903105;
        break;
      case 9:
        tag = 2130903107;
        break;
      case 12:
        tag = 2130903114;
        break;
      case 13:
        tag = 2130903109;
        break;
      case 14:
        tag = 2130903106;
        break;
      case 17:
        tag = 2130903110;
        break;
      case 19:
        tag = 2130903111;
        break;
      default:
        tag = 2130903102;
        break;
      }
    }
    return tag;
  }

  private final DialogManager editListener;
  private final DialogModel items;

  /**
   * Creates a ListAdapter backed by the provided <code>DialogModel</code>.
   *
   * @param model A listable model of ComponentSpec elements
   * @param listener Callback for editable items
   */
  public TemplateListAdapter(DialogModel model, DialogManager listener) {
    this.items = model;
    this.editListener = listener;
  }

  @Override
  public boolean areAllItemsEnabled() {
    // This returns false because gaps 2, 7 and 20 are not clickable; see isEnabled.
    return false;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.getItem(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public boolean isEnabled(int position) {
    ComponentSpec item = items.getItem(position);
    boolean enabled;
    switch (item.gap) {
    case 2:
    case 7:
    case 20:
      enabled = false;
      break;
    default:
      enabled = true;
      break;
    }

    return enabled;
  }

  @Override
  public int getViewTypeCount() {
    // Non-editable items use the gap as the view type, so every gap must lie in 0..20; editable
    // items use type 21. ListView rejects a type at or above this count.
    return 22;
  }

  @Override
  public int getItemViewType(int position) {
    ComponentSpec item = (ComponentSpec) getItem(position);
    return item.isEditable() ? 21 : item.gap;
  }

  /**
   * Dynamically select which view type to display based on the type of
   * <code>ComponentSpec</code> that we are dealing with.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ComponentSpec item = (ComponentSpec) getItem(position);
    TemplateView view = null;
    // A reused view holding this same spec instance is only recycled, not bound again. Any other
    // reused view is bound again below.
    if (convertView instanceof TemplateView) {
      view = (TemplateView) convertView;
      if (item == view.getSpec()) {
        view.recycle();
        return view;
      }
    } else {
      LayoutInflater inflater =
          (LayoutInflater)parent.getContext().getSystemService(
              Context.LAYOUT_INFLATER_SERVICE);
      view = (TemplateView) inflater
          .inflate(getLayoutForItem(item), parent, false);
    }
    view.bind(item);

    if (item.isEditable()) {
      ((EditableTemplateView)view).setDialogManager(editListener);
    }
    // The state is set on every bind because reused views keep their last state.
    view.setEnabled(item.isEnabled());

    // Items of type 19 show their extra pane only while they are enabled.
    if (NavSettings.isTrialOnly() && item.gap == 19) {
      // This applies only in trial builds. The layout may not contain the pane, so a null lookup
      // is skipped.
      View upsell = view.findViewById(2131558654);
      if (null != upsell) {
        upsell.setVisibility(item.isEnabled() ? View.VISIBLE : View.GONE);
      }
    }

    return view;
  }
}
