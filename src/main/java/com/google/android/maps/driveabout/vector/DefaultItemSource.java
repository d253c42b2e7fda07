package com.google.android.maps.driveabout.vector;

/**
 * Picks the tile level at which a tile shows at about the given size in pixels: the camera's
 * zoom for 256-pixel tiles, one level more for 128 pixels.
 */
class DefaultItemSource extends ItemCollector {

  private final float levelOffset;

  DefaultItemSource(int tileSize) {
    levelOffset = (float) (Math.log(256.0 / tileSize) / Math.log(2.0));
  }

  @Override
  protected int selectLevel(MapCamera camera) {
    int level = Math.round(camera.getZoom() + levelOffset);
    return Math.max(0, Math.min(30, level));
  }
}
