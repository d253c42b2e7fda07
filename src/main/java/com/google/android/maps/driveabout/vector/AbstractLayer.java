/*
 * Provides default behavior for drawable layers: input handlers report the event as unhandled,
 * shouldDraw always allows drawing, and the other hooks do nothing. Subclasses supply priority and
 * drawing, and call notifyListener to hand themselves to the registered visitor.
 */
package com.google.android.maps.driveabout.vector;

import app.geo.proj.Vector2;

/**
 * Base class for renderable layers.
 */
public abstract class AbstractLayer implements Renderable {

  private LayerVisitor listener;
  public abstract int getPriority();
  @Override
  public abstract void draw(GlFrame gl, MapCamera camera,
      int screenPass, int order);

  public void setEnabled(boolean enabled) {}

  public void onTouch(ReadyListener readyListener) {}

  public boolean onClick(int x, int y, MapCamera camera) {
    return false;
  }

  public boolean onLongPress(
      int x, int y, Vector2 clickLocation, MapCamera camera) {
    return false;
  }

  public boolean shouldDraw(MapCamera camera) {
    return true;
  }

  public void setListener(LayerVisitor listener) {
    this.listener = listener;
  }

  public void onAttach() {}

  public void onDetach() {}

  protected void notifyListener() {
    // With no listener set, the notification is skipped.
    if (listener != null) {
      listener.visit(this);
    }
  }
}
