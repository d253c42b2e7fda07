/*
 * Accumulates pan offsets from other threads and applies them to the camera on the next advance.
 * addPan and advance share the pending sums under the object lock. hasPending is volatile so
 * getState can report 2 (active) or 0 (idle) without locking.
 */
package com.google.android.maps.driveabout.vector;

class PanAnimator implements CameraAnimator {
  private volatile boolean hasPending;
  private float pendingX;
  private float pendingY;
  
  @Override
  public int getState() {
    return hasPending ? 2 : 0;
  }

  @Override
  public CameraState advance(MapCamera camera, CameraState current) {
    float x;
    float y;
    
    // The sums are taken and zeroed together under the lock, so a pan added during the apply waits
    // for the next advance. hasPending goes false only on an advance that finds nothing queued.
    synchronized (this) {
      x = pendingX;
      y = pendingY;
        
      pendingX = 0;
      pendingY = 0;
        
      if (x == 0 && y == 0) {
        hasPending = false;
        return current;
      }
    }
      
    return CameraController.applyOffset(current, camera, x, y);
  }
  
  synchronized void addPan(float dx, float dy) {
    pendingX += dx;
    pendingY += dy;
    hasPending = true;
  }
}
