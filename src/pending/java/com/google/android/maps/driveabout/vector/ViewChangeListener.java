package com.google.android.maps.driveabout.vector;

public interface ViewChangeListener {

  void onViewChanged(MapState state, InfoBubble bubble, boolean hints);
}
