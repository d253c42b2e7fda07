/*
 * Checks a camera over a 480 by 800 screen in three ways. The target lands at the screen centre. A
 * screen point projected to the map and back comes out within one pixel. A point near the top of
 * the screen projects farther from the target than one near the bottom.
 */
package com.google.android.maps.driveabout.vector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.geo.proj.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapCameraTest {

  @Test
  public void tiltedTurnedViewMapsTouchesToTheGroundAndBack() {
    Vector2 target = new Vector2(1 << 20, 1 << 21);
    MapCamera camera = new MapCamera(new CameraState(target, 16, 40, 30, 30, 0), 480, 800, 1);
    // 480 / 2 = 240 and 800 / 2 = 400, so the target is expected exactly at the centre.
    assertArrayEquals(new int[] {240, 400}, camera.worldToScreenInt(target));

    Vector2 ground = camera.screenToMap(100, 650);
    int[] back = camera.worldToScreenInt(ground);
    assertEquals(100, back[0], 1);
    assertEquals(650, back[1], 1);

    Vector2 far = camera.screenToMap(240, 100);
    Vector2 near = camera.screenToMap(240, 700);
    // The offsets are squared in long, and the squared lengths are compared instead of the
    // lengths, so no square root is needed. A signum of 1 means the far point is strictly farther.
    long farDx = far.getX() - target.getX();
    long farDy = far.getY() - target.getY();
    long nearDx = near.getX() - target.getX();
    long nearDy = near.getY() - target.getY();
    // Looking along the bearing, the top of the screen lies farther off than the bottom.
    assertEquals(1, Long.signum(farDx * farDx + farDy * farDy - nearDx * nearDx - nearDy * nearDy));
  }
}
