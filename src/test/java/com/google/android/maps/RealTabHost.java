package com.google.android.maps;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Tests only: Robolectric's TabHost shadow keeps its tabs in a list of its own and finds the tab
 * widget only in an activity's content, so a place card or the friends list (dialogs of tabs)
 * gets the real TabHost and TabSpec, as on a device, through {@code @Config(shadows =
 * {RealTabHost.class, RealTabHost.Spec.class})}.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

  /** The real TabSpec, which the real TabHost asks for its indicator and content. */
  @Implements(TabHost.TabSpec.class)
  public static class Spec {
  }
}
