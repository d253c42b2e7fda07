/*
 * Defines a single callback that receives a layer group, a bubble and a flag.
 */
package com.google.android.maps.driveabout.vector;

public interface ViewChangeListener {

  void onViewChanged(LayerGroup state, InfoBubble bubble, boolean hints);
}
