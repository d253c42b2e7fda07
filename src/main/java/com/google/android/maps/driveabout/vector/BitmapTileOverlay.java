/*
 * Holds encoded image bytes for one tile and draws them as a textured unit square. The bytes are
 * decoded and uploaded to a GL texture lazily on the first draw. The texture is then kept in a
 * volatile field and reused, and release() drops it so a later draw rebuilds it from the retained
 * bytes. Instances come from fromTile, which reads a blob from a feature iterator, or from
 * fromBytes; the two set a flag that decides whether mode 2 draws are skipped.
 */
package com.google.android.maps.driveabout.vector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import app.geo.proj.BlobEntry;
import app.geo.proj.FeatureIterator;
import app.geo.proj.TileKey;

import javax.microedition.khronos.opengles.GL10;

public class BitmapTileOverlay implements Renderable {

  /**
   * Encoded image kept for the object's whole life, so the texture can be rebuilt after release().
   */
  private final byte[] imageBytes;
  /**
   * False for overlays built by fromTile, true for fromBytes; draw skips mode 2 when it is false.
   */
  private final boolean isCompressed;

  /**
   * Null until the first successful draw, and null again after release().
   */
  private volatile Texture texture;

  private BitmapTileOverlay(byte[] bs, boolean compressed) {
    this.imageBytes = bs;
    this.isCompressed = compressed;
  }

  /**
   * Consumes exactly one record from the iterator and casts it to BlobEntry; the key is not used.
   */
  static public BitmapTileOverlay fromTile(TileKey key, FeatureIterator i) {
    BlobEntry rawTile = (BlobEntry) i.next();
    return new BitmapTileOverlay(rawTile.getData(), false);
  }

  static public BitmapTileOverlay fromBytes(byte[] bs) {
    return new BitmapTileOverlay(bs, true);
  }

  /**
   * GL_REPLACE makes the texture color replace any vertex color, and the four strip vertices cover
   * the unit square that the caller's transform maps onto the tile.
   */
  private void drawTexture(GlFrame glf, MapCamera camera, Texture texture) {
    GL10 gl = glf.getGl();
    texture.bind(gl);
    gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
    glf.enableVertexArray();
    glf.enableTexturing();
    TexCoordArray.UNIT_TEXCOORDS.bindTexCoords(gl);
    VertexBuffer.UNIT_SQUARE.bindVertices(gl);
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
  }

  /**
   * Returns null if BitmapFactory cannot decode the bytes. A 256x256 result is redrawn into a new
   * RGB_565 bitmap and the original is recycled; any other size is returned in its decoded format.
   */
  private Bitmap decodeBitmap() {
    Bitmap bitmap
        = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    if (bitmap != null &&
        bitmap.getWidth() == 256 && bitmap.getHeight() == 256) {
      Bitmap nbitmap =
          Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565);
      Canvas c = new Canvas();
      c.setBitmap(nbitmap);
      c.drawBitmap(bitmap, 0f, 0f, null);
      bitmap.recycle();
      bitmap = nbitmap;
    }
    return bitmap;
  }

  public void release() {
    if (texture != null) {
      texture.release();
      texture = null;
    }
  }

  @Override
  public void draw(GlFrame glf, MapCamera camera, int mode, int pass) {
    if (mode == 4) {
      return;
    }

    if (mode == 2 && !isCompressed) {
      return;
    }

    // Reads the volatile field once and works on that reference. The upload happens on any pass,
    // but only pass 0 or below draws; if decoding fails nothing is cached, so the decode is tried
    // again on the next draw.
    Texture tile = texture;
    if (tile == null) {
      Bitmap bitmap = decodeBitmap();
      if (bitmap != null) {
        tile = new Texture(glf);
        tile.setFiltered(true);
        tile.loadBitmap(bitmap);
        texture = tile;
        bitmap.recycle();
      }
    }

    if (pass <= 0 && tile != null) {
      drawTexture(glf, camera, tile);
    }
  }
}
