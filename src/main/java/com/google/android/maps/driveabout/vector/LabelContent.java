/*
 * Holds a label's anchor point, two bitmaps, icon size and two strings unchanged after
 * construction. getVersion returns the icon width and getFlags the icon height given to the
 * constructor.
 */
package com.google.android.maps.driveabout.vector;

import android.graphics.Bitmap;

import app.geo.proj.Vector2;

/**
 * Disposable content blob for creating labels.
 * 
 */
public class LabelContent implements TileData {

  private final Vector2 anchor;
  private final Bitmap icon;
  private final Bitmap shadow;
  private final int width;
  private final int height;
  private final String primaryText;
  private final String secondaryText;
  
  public LabelContent(Vector2 origin, Bitmap b, Bitmap alt,
                      int iconWidth, int iconHeight, 
                      String primary, String secondary) {
    this.anchor = origin;
    this.icon = b;
    this.shadow = alt;
    this.width = iconWidth;
    this.height = iconHeight;
    // Null text is stored as an empty string, so getTag and getLabel never return null.
    this.primaryText = (primary == null) ? "" : primary;
    this.secondaryText = (secondary == null) ? "" : secondary;
  }

  @Override
  public Vector2 getOrigin() {
    return anchor;
  }

  @Override
  public Bitmap getBitmap() {
    return icon;
  }

  @Override
  public Bitmap getAltBitmap() {
    return shadow;
  }
  
  @Override
  public int getVersion() {
    return width;
  }

  @Override
  public int getFlags() {
    return height;
  }

  @Override
  public String getTag() {
    return primaryText;
  }

  @Override
  public String getLabel() {
    return secondaryText;
  }

}
