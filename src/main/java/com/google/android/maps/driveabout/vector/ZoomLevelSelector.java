package com.google.android.maps.driveabout.vector;

import app.geo.proj.TileKey;

import java.util.Arrays;
import java.util.TreeSet;

public class ZoomLevelSelector extends ItemCollector {

  /**
   * A bias to apply to the zoom level when using zoom-out smoothing.
   */
  private static final float zoomBias = (float) (Math.log(1.5) / Math.log(2.0));

  /**
   * An array that specifies the zoom level to use for the corresponding
   * camera.
   */
  private final int[] zoomLevels;

  /**
   * The scaling value to apply to the camera level before
   * looking up the corresponding key.
   */
  private final int scale;

  private final boolean useSmoothing;

  private final int maxLevel;

  private final int minLevel;

  /**
   * Maps each zoom level in the table to the next lower level in the table,
   * or -1 if there is none.
   */
  private final int[] previousLevel;

  /**
   * zoomLevels must not be empty, and its last entry must be the largest, since previousLevel is
   * sized from it. For {0, 0, 2, 2, 4}, previousLevel[2] is 0, previousLevel[4] is 2, and every
   * other entry is -1.
   */
  public ZoomLevelSelector(int[] zoomLevels, int scale, boolean useSmoothing) {
    this.zoomLevels = zoomLevels;
    this.scale = scale;
    this.useSmoothing = useSmoothing;

    int camLevels = this.zoomLevels.length;
    maxLevel = this.zoomLevels[camLevels - 1];
    minLevel = this.zoomLevels[0];

    TreeSet mapLevels = new TreeSet();
    for (int k = 0; k < camLevels; ++k) {
      mapLevels.add(this.zoomLevels[k]);
    }
    previousLevel = new int[maxLevel + 1];
    Arrays.fill(previousLevel, -1);

    int last = -1;
    for (Integer current : (TreeSet<Integer>) mapLevels) {
      int level = current.intValue();
      previousLevel[level] = last;
      last = level;
    }
  }

  /**
   * Returns the key for the tile that contains the given tile. Returns null
   * if no coarser tile is available.
   */
  @Override
  public TileKey coarserTile(TileKey key) {
    int mapZoom = key.getZoom();
    if (mapZoom >= previousLevel.length) {
      return null;
    }
    int prevZoom = previousLevel[mapZoom];
    if (prevZoom < 0) {
      return null;
    }
    // Each level step halves x and y: going from zoom 4 to zoom 2 maps x 13 to 3.
    int bias = (mapZoom - prevZoom);
    return new TileKey(prevZoom, key.getX() >> bias, key.getY() >> bias);
  }

  @Override
  protected int selectLevel(MapCamera cam) {
    float zoomLevel = cam.getZoom();
    if (useSmoothing && cam.getResolution() > 1.1) {
      zoomLevel += zoomBias;
    }
    // Truncates toward zero, so zoom 3.7 with scale 2 gives index 7, and -0.5 gives 0.
    int index = (int) (zoomLevel * scale);
    if (index >= zoomLevels.length) {
      return maxLevel;
    } else if (index < 0) {
      return minLevel;
    } else {
      return zoomLevels[index];
    }
  }

}
