/*
 * Forwards a click on the view it is attached to into the configure activity's saveWidget, which
 * stores the widget.
 */
package com.google.googlenav.android.widget.traffic;

import android.view.View;

final class ConfigureClickListener implements View.OnClickListener {
  final TrafficWidgetConfigureActivity activity;

  ConfigureClickListener(TrafficWidgetConfigureActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.saveWidget();
  }
}
