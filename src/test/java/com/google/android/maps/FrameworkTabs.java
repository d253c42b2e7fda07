package com.google.android.maps;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's TabHost keeps its tabs to itself: outside an activity it has no tab widget, and
 * its tabs build no content. A test that names these shadows gets the framework's own TabHost, so
 * a dialog's tabs show their content as on a device.
 */
public class FrameworkTabs {

  @Implements(TabHost.class)
  public static class Host extends ShadowViewGroup {
  }

  @Implements(className = "android.widget.TabHost$TabSpec")
  public static class Spec {
  }
}
