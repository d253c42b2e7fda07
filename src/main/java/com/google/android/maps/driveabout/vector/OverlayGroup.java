/*
 * A layer that draws a labeler's active labels in pass 0. Each label is wrapped in a frame state
 * push and pop. Mode 1 keeps only opaque labels and mode 2 only translucent ones. Any other mode,
 * including the default 3, draws all of them.
 */
package com.google.android.maps.driveabout.vector;

import java.util.Iterator;

/**
 * Layer that draws the labels of a {@link MapLabeler}, selected by opacity
 * according to its mode.
 */
public class OverlayGroup extends AbstractLayer {
  
  private int visibilityMode;

  private MapLabeler children;
  
  public OverlayGroup() {
    this(3);
  }

  public OverlayGroup(int visibilityMode) {
    this.visibilityMode = visibilityMode;
  }

  @Override
  public boolean shouldDraw(MapCamera camera) {
    return true;
  }

  @Override
  public int getPriority() {
    // Mode 1 gets priority 300000 and every other mode 200000, which places opaque-label groups
    // after the others when sorted by LayerOrderComparator.
    return visibilityMode == 1 ? 300000 : 200000;
  }

  @Override
  public void draw(GlFrame frame, MapCamera camera, int currentMode, int pass) {
    // Drawing is skipped until setChildren supplies a labeler, outside pass 0, and in render mode
    // 4.
    if (children == null || pass != 0 || currentMode == 4) {
      return;
    }

    frame.enableTexturing();
    frame.enableTexCoordArray();
    frame.enableBlending();
    
    Iterator iterator = children.getActiveLabels();
    while (iterator.hasNext()) {
      AbstractLabel renderable = (AbstractLabel) iterator.next();
    
      // Mode 1 draws only opaque labels, mode 2 only translucent ones.
      if ((visibilityMode == 1 && !renderable.isOpaque()) 
          || (visibilityMode == 2 && renderable.isOpaque())) {
        continue;
      }
      
      // Each label's GL state changes are undone before the next label, so labels do not leak
      // blending or texture settings.
      frame.pushState();
      
      renderable.draw(frame, camera, currentMode, 0);
      
      frame.popState();
    }
  }

  public void setChildren(MapLabeler labeler) {
    this.children = labeler;
  }

}
