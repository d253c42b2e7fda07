package com.google.android.maps.driveabout.app;

import com.google.android.maps.driveabout.vector.InfoBubble;
import com.google.android.maps.driveabout.vector.InfoBubbleFilter;
import com.google.android.maps.driveabout.vector.TileData;

import java.util.HashSet;

/**
 * Filters info bubbles based on whether their ids are in a set
 * of allowed ids.
 */
class AllowedIdFilter implements InfoBubbleFilter {
  final HashSet allowedIds;

  AllowedIdFilter(HashSet allowedIds) {
    // The set is held by reference, so later changes to it change what is accepted.
    this.allowedIds = allowedIds;
  }

  @Override
  public boolean accept(InfoBubble bubble) {
    TileData info = bubble.getInfo();
    // Only LayerItemMarker info whose mapItem is in the set passes. Every other info type is
    // rejected.
    if (info instanceof LayerItemMarker) {
      return allowedIds.contains(((LayerItemMarker) info).mapItem);
    }
    return false;
  }
}
