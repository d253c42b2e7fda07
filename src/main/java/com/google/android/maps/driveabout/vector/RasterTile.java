/*
 * Wraps an image tile as an Overlay keyed by its TileKey. The tile's bounding rectangle is
 * computed once in the constructor. draw pushes a transform that maps the unit square onto that
 * rectangle and delegates to a BitmapTileOverlay, which exists only after setImage. isActive
 * always returns false, so TileCache.getTile does not request a cached raster tile again.
 */
package com.google.android.maps.driveabout.vector;

import app.geo.proj.BoundingRect;
import app.geo.proj.TileImage;
import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;

import javax.microedition.khronos.opengles.GL10;

public class RasterTile implements Overlay {

  private BitmapTileOverlay overlay;

  private final TileKey key;
  private final BoundingRect projection;

  public RasterTile(TileKey tileKey) {
    this.key = tileKey;
    this.projection = tileKey.toRect();
  }

  /**
   * A record that is not a TileImage gives a tile with no image, which draws nothing.
   */
  static public RasterTile fromData(TileRecord tr) {
    RasterTile tile = new RasterTile(tr.getTileKey());
    if (tr instanceof TileImage) {
      tile.setImage((TileImage) tr);
    }
    return tile;
  }

  @Override
  public void clear() {
    // Frees only the GL texture; the image bytes remain, so the tile can still be drawn later.
    if (overlay != null) {
      overlay.release();
    }
  }

  @Override
  public void draw(GlFrame glf, MapCamera camera, int mode, int pass) {
    if (pass > 0) {
      return;
    }

    BitmapTileOverlay tile = overlay;
    if (tile == null) {
      return;
    }

    GL10 gl = glf.getGl();
    // The push and pop keep this tile's transform from leaking into later draws.
    gl.glPushMatrix();
    CameraTransforms.applyTransform(
        gl, camera, projection.getMin(), projection.getWidth());
    tile.draw(glf, camera, mode, pass);
    gl.glPopMatrix();
  }

  public void setImage(TileImage image) {
    this.overlay = BitmapTileOverlay.fromBytes(image.getData());
  }

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public TileKey getOrigin() {
    return this.key;
  }
}
