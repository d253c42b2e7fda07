/*
 * Interface giving a tile's origin, two bitmaps, version, flags, tag and label.
 */
package com.google.android.maps.driveabout.vector;

import android.graphics.Bitmap;

import app.geo.proj.Vector2;

public interface TileData {

  public Vector2 getOrigin();

  public Bitmap getBitmap();

  public Bitmap getAltBitmap();

  public int getVersion();

  public int getFlags();

  public String getTag();

  public String getLabel();
}
