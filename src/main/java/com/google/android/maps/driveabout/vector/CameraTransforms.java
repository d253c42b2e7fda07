package com.google.android.maps.driveabout.vector;

import app.geo.proj.Vector2;

import javax.microedition.khronos.opengles.GL10;

public class CameraTransforms {

  private CameraTransforms() {
  }

  /**
   * Shared static scratch vectors: these methods must run on one thread and must not be reentered.
   */
  private static final Vector2 scratchPoint = new Vector2();

  private static final Vector2 scratchOffset = new Vector2();

  /**
   * Rotates the coordinate system by the bearing and tilt of the given camera.
   */
  public static void applyRotation(GL10 gl, MapCamera cam) {
    // Bearing is negated about the z axis, then tilt minus 90 degrees is applied about the x axis.
    gl.glRotatef(-cam.getBearing(), 0, 0, 1);
    gl.glRotatef(cam.getTilt() - 90.0f, 1, 0, 0);
  }

  /**
   * Translates and scales the coordinate system to display an object at a given position
   * and size relative to the active camera.
   */
  public static void applyTransform(GL10 gl, MapCamera cam, Vector2 position, float sizeLimit) {
    // Places position relative to the camera target in inverse-scale units, then scales unit
    // geometry up to sizeLimit.
    Vector2 eye = scratchPoint;
    Vector2 offset = scratchOffset;

    cam.fillTarget(eye);
    Vector2.subtract(position, eye, offset);
    float m = cam.getInvScale();
    gl.glTranslatef(offset.getX() * m, offset.getY() * m, offset.getZ() * m);
    float scale = sizeLimit * m;
    gl.glScalef(scale, scale, scale);
  }

}
