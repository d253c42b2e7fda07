package com.google.android.maps.driveabout.vector;

import android.graphics.Bitmap;

import app.geo.proj.BoundingRect;
import app.geo.proj.Record;
import app.geo.proj.Shape;
import app.geo.proj.Style;
import app.geo.proj.Vector2;

import javax.microedition.khronos.opengles.GL10;

/**
 * A label drawn upright and facing the viewer at a point of the map: an icon bitmap, or a line
 * of text when there is no icon. The label may try further points in turn when the first is
 * taken. Its texture is made on the first draw and let go when the label is done.
 */
class IconLabel extends AbstractLabel {

  private final String name;
  private final Vector2[] points;
  private int stage;

  private final Bitmap icon;
  private final TextureRecycler iconTextures;
  private final String text;
  private final int textSize;
  private final LabelTextureCache textTextures;

  /** Size on screen in pixels, and the texture coordinates of the image. */
  private final float width;
  private final float height;
  private TexCoordArray texCoords;
  private Texture texture;
  private float metersPerPixel;

  IconLabel(Record pen, Style style, int priority, boolean opaque, String name,
      Vector2[] points, Bitmap icon, TextureRecycler iconTextures, String text, int textSize,
      LabelTextureCache textTextures) {
    super(pen, style, priority, opaque);
    this.name = name;
    this.points = points;
    this.icon = icon;
    this.iconTextures = iconTextures;
    this.text = text;
    this.textSize = textSize;
    this.textTextures = textTextures;
    if (icon != null) {
      width = icon.getWidth();
      height = icon.getHeight();
    } else {
      float[] bounds = textTextures.measureBounds(text, LabelTextureCache.defaultFont, textSize,
          true);
      width = bounds[0];
      height = bounds[1];
    }
  }

  @Override
  public String getName() {
    return name;
  }

  /**
   * The box the label covers around its current point, in map units.
   */
  @Override
  public Shape getRegion() {
    Vector2 point = points[stage];
    int halfWidth = (int) (width * metersPerPixel * 0.5f) + 1;
    int halfHeight = (int) (height * metersPerPixel * 0.5f) + 1;
    return new BoundingRect(new Vector2(point.getX() - halfWidth, point.getY() - halfHeight),
        new Vector2(point.getX() + halfWidth, point.getY() + halfHeight));
  }

  @Override
  public boolean shouldDraw(MapCamera camera) {
    metersPerPixel = camera.getMetersPerPixel();
    return true;
  }

  /**
   * Moves to the next point, if there is one.
   */
  @Override
  public boolean advanceStage(MapCamera camera) {
    if (stage + 1 < points.length) {
      stage++;
      return true;
    }
    return false;
  }

  @Override
  public void markDone() {
    super.markDone();
    if (texture != null) {
      texture.release();
      texture = null;
    }
  }

  private void prepare(GlFrame frame, int mode) {
    if (icon != null) {
      // Icons are shared by name through the recycler, which holds one reference of its own.
      texture = (Texture) iconTextures.get(name);
      if (texture == null) {
        texture = new Texture(frame);
        texture.setFiltered(true);
        texture.loadBitmap(icon);
        iconTextures.put(name, texture);
      }
      texture.retain();
    } else {
      texture = textTextures.getTexture(frame, text, LabelTextureCache.defaultFont, textSize,
          solidColor(mode), haloColor(mode));
    }
    texCoords = new TexCoordArray(4);
    float s = texture.getWidth();
    float t = texture.getHeight();
    texCoords.addTexCoord(0, 0);
    texCoords.addTexCoord(0, t);
    texCoords.addTexCoord(s, 0);
    texCoords.addTexCoord(s, t);
  }

  @Override
  public void draw(GlFrame frame, MapCamera camera, int mode, int pass) {
    if (pass != 0) {
      return;
    }
    if (texture == null) {
      prepare(frame, mode);
    }
    GL10 gl = frame.getGl();
    gl.glPushMatrix();
    // One unit is one screen pixel at the label's point; the quad is turned to face the eye.
    CameraTransforms.applyTransform(gl, camera, points[stage], camera.getMetersPerPixel());
    CameraTransforms.applyRotation(gl, camera);
    gl.glRotatef(90.0f, 1.0f, 0.0f, 0.0f);
    gl.glScalef(width * 0.5f, height * 0.5f, 1.0f);
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
    texture.bind(gl);
    texCoords.bindTexCoords(gl);
    VertexBuffer.UNIT_QUAD.bindVertices(gl);
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    gl.glPopMatrix();
  }
}
