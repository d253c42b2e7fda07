/*
 * Implements the dialog toolkit's ViewFactory on Android views. Touchscreen buttons are existing
 * children of the Android view's container, chosen by type, given a background and wrapped in
 * ActionButtonView. Row views are inflated afresh for each call. Single and paired templates are
 * bound into the start, two and end slots of one root view. Template binds hide the root, attach
 * the handler through ActionClickListener and return the one PositionedView created in the
 * constructor, so every template bind shares that handle.
 */
package com.google.googlenav.ui.view.android;

import com.google.android.apps.maps.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.googlenav.ui.android.ActionClickListener;
import com.google.googlenav.ui.android.AndroidView;
import com.google.googlenav.ui.android.TemplateView;
import com.google.googlenav.ui.android.TemplateViewWithRightText;

import app.ui4.ComponentSpec;
import app.dialogs.ActionHandler;
import dialog.ViewFactory;
import dialog.ViewHandle;
import geometry.Point;

public class AndroidViewFactory extends ViewFactory {
  private static final Object lock = new Object();
  private static boolean initialized = false;
  private final AndroidView androidView;
  private final PositionedView rowView;
  private final ViewGroup rootView;

  public AndroidViewFactory(ViewGroup rootView, AndroidView androidView) {
    this.androidView = androidView;
    this.rootView = rootView;
    // Created once here and returned by every template bind, so callers get the same handle each
    // time.
    rowView = new PositionedView(rootView, androidView, false);
  }

  /**
   * Returns the handler unchanged.
   */
  public static ActionHandler passThrough(ActionHandler handler) {
    return handler;
  }

  /**
   * Hides the root view and attaches the handler to it. The caller gets the shared row handle
   * rather than a new one.
   */
  private ViewHandle hideAndBind(ActionHandler handler) {
    rootView.setVisibility(View.INVISIBLE);
    ActionClickListener.bind(rootView, handler, rowView);
    return rowView;
  }

  /**
   * Each type selects a child view id in the container and a background drawable. Types 5 and 6
   * share one child and differ only in background. Any type outside 1 to 13 throws before any view
   * is touched.
   */
  @Override
  public ViewHandle createTouchscreenButton(int x, int y, int type,
      ActionHandler handler) {
    // Types 3 and 4 use the default button view
    int childId = 2131558448;
    int drawable;
    switch (type) {
      case 1:
        childId = 2131558450;
        drawable = 2130837571;
        break;
      case 2:
        childId = 2131558451;
        drawable = 2130837567;
        break;
      case 3:
        drawable = 2130837560;
        break;
      case 4:
        drawable = 2130837561;
        break;
      case 5:
        drawable = 2130837553;
        childId = 2131558449;
        break;
      case 6:
        drawable = 2130837554;
        childId = 2131558449;
        break;
      case 7:
        childId = 2131558447;
        drawable = 2130837542;
        break;
      case 8:
        childId = 2131558453;
        drawable = 2130837550;
        break;
      case 9:
        childId = 2131558457;
        drawable = 2130837520;
        break;
      case 10:
        childId = 2131558452;
        drawable = 2130837539;
        break;
      case 11:
        childId = 2131558454;
        drawable = 2130837523;
        break;
      case 12:
        childId = 2131558455;
        drawable = 2130837545;
        break;
      case 13:
        childId = 2131558456;
        drawable = 2130837546;
        break;
      default: {
        throw new IllegalArgumentException(
            "Unknown touchscreen button type: " + type);
      }

    }
    // The child must already exist in the container's layout; it is only restyled and made
    // visible, never created.
    View ourView = androidView.getContainer().findViewById(childId);
    ourView.setBackgroundResource(drawable);
    View actualView = ourView;
    handler = passThrough(handler);
    // The view is wrapped first and made visible after, so it only appears once it has a handler
    // attached.
    ActionButtonView buttonView = new ActionButtonView(actualView, handler);
    ourView.setVisibility(View.VISIBLE);
    return buttonView;
  }

  /**
   * Each call inflates a new row without attaching it to the parent, binds the spec and wraps it
   * in its own PositionedView. Unlike template binds, it does not share the root handle.
   */
  @Override
  public ViewHandle createRowView(ComponentSpec spec, ActionHandler handler) {
    TemplateViewWithRightText rowView =
        (TemplateViewWithRightText) ((LayoutInflater) androidView.getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
            R.layout.widge, androidView, false);

    rowView.bind(spec);
    PositionedView realView = new PositionedView(rowView, androidView, true);
    // Paints at the origin with a null second argument before the handler's style is applied.
    realView.paint(new Point(0, 0), null);
    realView.applyStyle(handler);
    return realView;
  }

  /**
   * Gap values 18 and 1 use the template_view_two slot, and any other gap uses the start slot. The
   * unused of those two is hidden, and the end slot is always hidden. For example, gap 18 shows
   * only template_view_two with the top background.
   */
  @Override
  public ViewHandle bindTemplate(ComponentSpec spec, ActionHandler handler,
      boolean selected) {
    TemplateView templateView;
    boolean isInMiddle = spec.gap == 18 || spec.gap == 1;
    if (isInMiddle) {
      rootView.findViewById(R.id.template_view_start).setVisibility(View.GONE);
      templateView = (TemplateView) rootView.findViewById(R.id.template_view_two);
    } else {
      rootView.findViewById(R.id.template_view_two).setVisibility(View.GONE);
      templateView = (TemplateView) rootView.findViewById(R.id.template_view_start);
    }
    templateView.bind(spec);
    int bgId;
    if (selected) {
      bgId = R.drawable.stream_top_selected;
    } else {
      bgId = R.drawable.stream_top_not_selected;
    }
    templateView.setBackgroundResource(bgId);
    templateView.setVisibility(View.VISIBLE);
    // Hides a pair's second view left over from an earlier bindTemplatePair on the same root.
    rootView.findViewById(R.id.template_view_end).setVisibility(View.GONE);
    return hideAndBind(handler);
  }

  /**
   * Fills the start and end slots, with the bottom background variant on the end, and hides the
   * single middle slot. Both backgrounds follow the same selected flag.
   */
  @Override
  public ViewHandle bindTemplatePair(ComponentSpec specA, ComponentSpec specB,
      ActionHandler handler, boolean selected) {
    TemplateView viewA =
        (TemplateView) rootView.findViewById(R.id.template_view_start);
    viewA.bind(specA);
    viewA.setBackgroundResource(selected
        ? R.drawable.stream_middle_selected
        : R.drawable.stream_middle_not_selected);
    viewA.setVisibility(View.VISIBLE);

    TemplateView viewB =
        (TemplateView) rootView.findViewById(R.id.template_view_end);
    viewB.bind(specB);
    viewB.setBackgroundResource(selected
        ? R.drawable.stream_middle_selected_bottom
        : R.drawable.stream_middle_not_selected_bottom);
    viewB.setVisibility(View.VISIBLE);
    rootView.findViewById(R.id.template_view_two).setVisibility(View.GONE);
    return hideAndBind(handler);
  }
}
