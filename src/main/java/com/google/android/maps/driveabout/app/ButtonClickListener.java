/*
 * Forwards every click, whatever view was clicked, to the MapOptionsDialog's onConfirm method.
 */
package com.google.android.maps.driveabout.app;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
  final MapOptionsDialog target;

  ButtonClickListener(MapOptionsDialog target) {
    this.target = target;
  } 

  @Override
  public void onClick(View view) { 
    target.onConfirm(); 
  }
}
