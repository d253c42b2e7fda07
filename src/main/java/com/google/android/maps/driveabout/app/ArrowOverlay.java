package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;
import android.content.res.Resources;

import app.geo.proj.Vector2;

import com.google.android.maps.driveabout.vector.CameraTransforms;
import com.google.android.maps.driveabout.vector.GlFrame;
import com.google.android.maps.driveabout.vector.MapCamera;
import com.google.android.maps.driveabout.vector.VertexBuffer;
import com.google.android.maps.driveabout.vector.TexCoordArray;
import com.google.android.maps.driveabout.vector.Texture;

import javax.microedition.khronos.opengles.GL10;

/**
 * A round arrow "button" displayed on the map.
 */
public class ArrowOverlay extends NavigationOverlay {
  /**
   * The area of the screen which is considered touched for this arrow.
   * In pixels.
   */
  private final int touchRadius;
  
  /**
   * Horizontal coordinate of the upper left corner of the touched area.
   * In pixels.
   */
  private int touchX;
  
  /**
   * Vertical coordinate of the upper left corner of the touched area.
   * In pixels.
   */
  private int touchY;


  /**
   * Resources used by this overlay.
   */
  private Resources resources;
  
  /**
   * Texture with the arrow image.
   */
  private Texture arrow;
  
  /**
   * The scale of the arrow drawn. Typically proportional to the distance
   * to the eye point.
   */
  private float scale;
  
  /**
   * The map coordinate where the arrow is drawn.
   */
  private Vector2 arrowSprite;

  /**
   * True if the button should be drawn as pressed.
   */
  private volatile boolean pressed;
  
  /**
   * Create an arrow overlay with a default location.
   *
   * @param context the application context.
   */
  public ArrowOverlay(Context context) {
    resources = context.getResources();
    // The touch square's side, in pixels, is taken from the tile height dimension.
    touchRadius =
        resources.getDimensionPixelSize(R.dimen.default_tile_height);
  }
  
  /**
   * Return whether the coordinates are within the touch area of this overlay.
   *
   * @param touchX screen coordinate x used for hit test.
   * @param touchY screen coordinate y used for hit test.
   *
   * @return true iff the point is within the touchRadius square.
   */
  private boolean isTouchInside(int touchX, int touchY) {
    // The touch area is a square anchored at (touchX, touchY) that extends right and down, with
    // every edge inclusive. With a side of 64 anchored at (100, 200), x from 100 to 164 and y from
    // 200 to 264 hit.
    int dx = touchX - this.touchX;
    int dy = touchY - this.touchY;
    return dx >= 0 && dx <= touchRadius && dy >= 0 && dy <= touchRadius;
  }

  @Override
  public int getPriority() {
    return 420000;
  }

  /**
   * Set the position of the touch rectangle.
   *
   * The rectangle is always touchRadius pixels on each side. It can be moved
   * with this function.
   *
   * @param touchX screen coordinate x used for hit test.
   * @param touchY screen coordinate y used for hit test.
   */
  public void setTouchPosition(int touchX, int touchY) {
    this.touchX = touchX;
    this.touchY = touchY;
  }

  @Override
  public void draw(GlFrame frame, MapCamera camera, int pass, int mode) {
    GL10 gl10 = frame.getGl();
    // Draws only in modes 0 and below, and only after shouldDraw found a map point for the arrow.
    if (mode <= 0 && arrowSprite != null) {
      // Create our arrow texture.
      if (arrow == null) {
        // The texture is created lazily from the frame. onAttach drops it so that it gets rebuilt
        // here.
        arrow = new Texture(frame);
        arrow.setFiltered(true);
        arrow.loadResource(resources, R.drawable.icon_134);
      }

      frame.enableTexturing();
      frame.enableBlending();
      frame.enableVertexArray();
      
      gl10.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
          GL10.GL_MODULATE);
      // Blending with GL_ONE as the source factor assumes the texture's color is premultiplied by
      // alpha.
      gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
      TexCoordArray.UNIT_TEXCOORDS.bindTexCoords(gl10);
      if (pressed) {
        // 16.16 fixed point, where 65536 is 1.0: pressed tints by about (1.0, 0.90, 0.45).
        gl10.glColor4x(65536, 59136, 29440, 65536);
      } else {
        gl10.glColor4x(65536, 65536, 65536, 65536);
      }
      gl10.glPushMatrix();
      // A pressed arrow is drawn 1.33 times larger.
      float scale = this.scale * (pressed ? 1.33f : 1.0f);
      CameraTransforms.applyTransform(gl10, camera, arrowSprite, scale);
      float tilt = camera.getTilt();
      // Tilt beyond 35 degrees is applied to the arrow about an axis aligned with the camera
      // bearing. A tilt of 50 adds a 15 degree rotation.
      if (tilt > 35f) {
        gl10.glRotatef(-camera.getBearing(), 0f, 0f, 1f);
        gl10.glRotatef(tilt - 35f, 1f, 0f, 0f);
        gl10.glRotatef(camera.getBearing(), 0f, 0f, 1f);
      }
      arrow.bind(gl10);
      VertexBuffer.UNIT_QUAD.bindVertices(gl10);
      gl10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
      gl10.glPopMatrix();
    }
  }

  @Override
  public boolean onClick(int screenX, int screenY, MapCamera camera) {
    if (isTouchInside(screenX, screenY)) {
      // A tap only marks the arrow as pressed; the listener is notified only on a long press.
      pressed = true;
      return true;
    }
    return false;
  }

  @Override
  public boolean onLongPress(int screenX, int screenY, Vector2 worldPoint,
      MapCamera camera) {
    if (isTouchInside(screenX, screenY)) {
      notifyListener();
      return true;
    }
    
    return false;
  }
  
  @Override
  public boolean shouldDraw(MapCamera camera) {
    // The arrow sits at the center of the touch square. Its scale is half the square's side
    // converted to meters at the arrow's distance from the eye.
    int offset = touchRadius / 2;
    arrowSprite = camera.screenToMap(touchX + offset, touchY + offset);

    // When screenToMap gives null, the scale is left unchanged and draw skips the arrow.
    if (arrowSprite != null) {
      scale = camera.pixelsToMeters(offset, arrowSprite.distanceTo(
          camera.getEyePosition()));
    }

    return true;
  }

  @Override
  public void onAttach() {
    // A texture from an earlier attachment is released so that draw creates it again.
    if (arrow != null) {
      arrow.release();
      arrow = null;
    }
  }

  @Override
  public void onDetach() {
    // A reattached arrow starts unpressed.
    pressed = false;
  }
}
