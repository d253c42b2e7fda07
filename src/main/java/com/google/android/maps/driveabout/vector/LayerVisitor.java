package com.google.android.maps.driveabout.vector;

/**
 * Visitor interface for use with  {@link AbstractLayer}s
 * 
 */
public interface LayerVisitor {
  /**
   * receive callback for each layer visited
   * @param layer current layer 
   */
  void visit(AbstractLayer layer);
}
