package com.google.android.maps.driveabout.vector;

import app.geo.proj.BoundingRect;
import app.geo.proj.StyledTile;
import app.geo.proj.TileKey;
import app.geo.proj.TileRecord;

import javax.microedition.khronos.opengles.GL10;

/**
 * Represents a tile as an overlay, which simply encapsulates a painter to handle the
 * rendering of various parts of the tile.
 *
 */
public class TileRenderable implements Overlay {

  private final TileKey tile;

  private final BoundingRect bounds;

  /**
   * Null when the record is not a StyledTile.
   */
  private final Renderable painter;

  private TileRenderable(TileKey base) {
    this(base, null);
  }

  private TileRenderable(TileKey base, Renderable painter) {
    tile = base;
    this.painter = painter;
    bounds = base.toRect();
  }

  public static TileRenderable fromTile(TileRecord tile) {
    if (tile instanceof StyledTile) {
      // For a styled tile, construct a texture overlay from its style.
      TextureOverlay painter = TextureOverlay.create(((StyledTile) tile).getStyle());
      return new TileRenderable(tile.getTileKey(), painter);
    } else {
      return new TileRenderable(tile.getTileKey());
    }
  }

  @Override
  public void clear() {
  }

  @Override
  public void draw(GlFrame ctx, MapCamera cam, int pass, int stage) {
    GL10 gl = ctx.getGl();

    // Push and pop keep this tile's transform from leaking into other overlays.
    gl.glPushMatrix();

    CameraTransforms.applyTransform(gl, cam, bounds.getMin(), bounds.getWidth());
    painter.draw(ctx, cam, pass, stage);

    gl.glPopMatrix();
  }

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public TileKey getOrigin() {
    return tile;
  }

}
