package com.google.android.maps.driveabout.vector;

import java.util.ArrayList;
import java.util.List;

/**
 * What the render thread draws: the layers, the camera and the draw mode, set from the UI
 * thread. The draw mode is the map style (1 map, 2 satellite, 4 nothing) or, for the map style,
 * the theme when one is set (3 night). Also holds the background colour of each mode.
 */
public class ColorTable {

  /** Background RGB of draw modes 0 to 4. */
  private static final int[] BACKGROUNDS = {
      0xF0F0F0, 0xF2EFE9, 0x000000, 0x1C2838, 0x000000
  };

  private final ArrayList layers = new ArrayList();
  private CameraController camera;
  private int style = 1;
  private int theme;
  private boolean interactive;
  private Releasable releasable;
  private ArrayList segments;
  private int labelInset;

  /**
   * The background of a draw mode as red, green, blue and alpha, each in bits 8 to 15 of a 16.16
   * fixed-point value: 0xFF becomes 0xFF00.
   */
  public static int[] getComponents(int mode) {
    int rgb = BACKGROUNDS[(mode >= 0 && mode < BACKGROUNDS.length) ? mode : 0];
    return new int[] {(rgb >> 8) & 0xFF00, rgb & 0xFF00, (rgb << 8) & 0xFF00, 0xFF00};
  }

  public synchronized void addLayer(AbstractLayer layer) {
    if (!layers.contains(layer)) {
      layers.add(layer);
      if (releasable != null) {
        releasable.onLayerAdded(layer);
      }
    }
  }

  public synchronized void removeLayer(AbstractLayer layer) {
    if (layers.remove(layer)) {
      layer.onDetach();
      if (releasable != null) {
        releasable.onLayerRemoved(layer);
      }
    }
  }

  /**
   * Replaces all layers; null removes them all.
   */
  public synchronized void setLayers(List newLayers) {
    for (int i = 0; i < layers.size(); i++) {
      ((AbstractLayer) layers.get(i)).onDetach();
    }
    layers.clear();
    if (newLayers != null) {
      layers.addAll(newLayers);
    }
  }

  /**
   * Returns a copy, which the caller may sort or walk while layers change.
   */
  public synchronized ArrayList getLayers() {
    return new ArrayList(layers);
  }

  public synchronized void setCamera(CameraController camera) {
    this.camera = camera;
  }

  synchronized CameraController getCamera() {
    return camera;
  }

  public synchronized void setStyle(int style) {
    this.style = style;
  }

  /**
   * 0 for none; otherwise the draw mode used for the map style.
   */
  public synchronized void setTheme(int theme) {
    this.theme = theme;
  }

  synchronized int getMode() {
    return (style == 1 && theme != 0) ? theme : style;
  }

  public synchronized void setInteractive(boolean interactive) {
    this.interactive = interactive;
  }

  synchronized boolean isInteractive() {
    return interactive;
  }

  /**
   * The route's labelled road segments, which the labeler places before the map's own labels.
   */
  public synchronized void setSegments(ArrayList segments) {
    this.segments = segments;
  }

  synchronized ArrayList getSegments() {
    return segments;
  }

  /**
   * Pixels at each edge of the view that labels keep clear of.
   */
  public synchronized void setLabelInset(int px) {
    labelInset = px;
  }

  synchronized int getLabelInset() {
    return labelInset;
  }

  /**
   * Attaches a releasable, detaching the previous one; null only detaches.
   */
  public synchronized void setReleasable(Releasable newReleasable) {
    if (releasable == newReleasable) {
      return;
    }
    if (releasable != null) {
      releasable.onDetach();
    }
    releasable = newReleasable;
    if (releasable != null) {
      releasable.setOwner(this);
      releasable.onAttach();
    }
  }
}
