/*
 * Adapts a layer record to TileData. Location, tag, label and server id come from the DashRecord,
 * and the bitmap is looked up in the MapLayer by the record's icon index. The anchor is exposed
 * through the getVersion and getFlags slots.
 */
package com.google.android.maps.driveabout.app;

import android.graphics.Bitmap;
import com.google.android.maps.driveabout.vector.TileData;
import app.geo.proj.DashRecord;
import app.geo.proj.Vector2;
import tilecache.LayerCoords;

public class LayerItemMarker implements TileData {
  private final MapLayer menuItem;
  private final DashRecord layerItem;
  final LayerCoords mapItem;
  private final Bitmap icon;
  private final int anchorX;
  private final int anchorY;

  LayerItemMarker(MapLayer menuItem, DashRecord layerItem,
      LayerCoords mapItem, int anchorX, int anchorY, Bitmap icon) {
    this.menuItem = menuItem;
    this.layerItem = layerItem;
    this.mapItem = mapItem;
    this.icon = icon;
    // An anchor of -1 means the bitmap's center; a 32-pixel-wide bitmap gives 16. With no bitmap,
    // -1 is kept. getBitmap runs here, so menuItem and layerItem must be assigned first.
    if ((anchorX == -1) && (getBitmap() != null)) {
      this.anchorX = getBitmap().getWidth() / 2;
    } else {
      this.anchorX = anchorX;
    }
    if ((anchorY == -1) && (getBitmap() != null)) {
      this.anchorY = getBitmap().getHeight() / 2;
    } else {
      this.anchorY = anchorY;
    }
  }

  @Override
  public Vector2 getOrigin() {
    return layerItem.getLocation();
  }

  @Override
  public Bitmap getBitmap() {
    return menuItem.getBitmap(layerItem.getIconIndex());
  }

  @Override
  public Bitmap getAltBitmap() {
    return icon;
  }

  /**
   * These slots return anchorX and anchorY, so TileData callers read the anchor through getVersion
   * and getFlags.
   */
  @Override
  public int getVersion() {
    return anchorX;
  }

  @Override
  public int getFlags() {
    return anchorY;
  }

  @Override
  public String getTag() {
    return layerItem.getTag();
  }

  @Override
  public String getLabel() {
    return layerItem.getLabelText();
  }

  public String getServerId() {
    return layerItem.getServerId();
  }

  public MapLayer getMenuItem() {
    return menuItem;
  }
}
