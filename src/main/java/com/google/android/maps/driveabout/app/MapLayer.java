package com.google.android.maps.driveabout.app;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.maps.driveabout.vector.Texture;
import app.geo.proj.SymbolSet;
import app.tags.ProtoMessage;
import app.maps.util.MapsUtils;

/**
 * A map layer node, holding its marker data and display settings.
 */
public class MapLayer extends NamedTreeNode {
  /** The marker data, or null until it has been applied. */
  private SymbolSet layerData = null;
  // Whether this layer is visible
  boolean visible;
  /**
   * True from the constructor until applied layer data carries bitmaps.
   */
  private boolean pending;
  private String label;
  private final int priority;
  private final boolean interactive;
  private float minScale = -1;
  private float maxScale = -1;
  private Bitmap icon;

  /**
   * Full constructor.
   *
   * @param name The node name.
   * @param label The display label.
   * @param interactive If set, getDisplayName will use the label to determine
   *     the displayed name.
   * @param priority The priority for this layer.
   * @param pending If set, this layer is waiting for its layer data.
   * @param defaultIconResource If positive, the resource id of an icon that is
   *     used instead of the bitmaps of the layer data.
   */
  protected MapLayer(Context context, String name, String label, boolean interactive,
      int priority, boolean pending, int defaultIconResource) {
    super(name, label);
    this.interactive = interactive;
    this.priority = priority;
    this.pending = pending;
    // A positive resource id makes this icon win over any layer data bitmaps in getBitmap.
    if (defaultIconResource > 0) {
      icon = Texture.decodeResource(context.getResources(), defaultIconResource);
    }
  }

  /**
   * Replaces the layer data with the given proto and renames this node after
   * it. The layer is no longer pending once the data has bitmaps.
   *
   * @param marker The input proto.
   */
  void applyLayerData(ProtoMessage marker) {
    layerData = new SymbolSet(marker);
    // The node name follows the data key, so getName changes with each applied proto.
    setName(layerData.getKey());
    // Data without bitmaps leaves the layer pending.
    if (layerData.getBitmaps() != null) {
      pending = false;
    }
    MapsUtils.logMessage("LayerManager", "Updated layer: " + getName());
  }

  /**
   * @return the priority.
   */
  public int getPriority() {
    return priority;
  }

  /**
   * Returns the icon if one is set. Otherwise returns the layer data bitmap at the given index,
   * where a negative index means the data's own priority. Returns null when there is no data, no
   * bitmaps, or the index is past the end.
   */
  public Bitmap getBitmap(int priority) {
    if (icon != null) {
      return icon;
    } else if (layerData == null) {
      return null;
    } else {
      if (priority < 0) {
        priority = layerData.getPriority();
      }
      Bitmap[] bitmaps = layerData.getBitmaps();
      return bitmaps == null || priority >= bitmaps.length ? null : bitmaps[priority];
    }
  }

  /**
   * If non-negative values are set, these scales are used instead of any values
   * found in the layer data.
   *
   * @param minScale Minimum scale
   * @param maxScale Maximum scale
   */
  public void setScaleRange(float minScale, float maxScale) {
    this.minScale = minScale;
    this.maxScale = maxScale;
  }

  public void setIcon(Bitmap icon) {
    this.icon = icon;
  }

  void setLabel(String label) {
    this.label = label;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isInRange(float scale) {
    // Explicit scales apply only when both are non-negative, and the range includes both ends.
    // Without them or layer data, the layer is never in range.
    if (minScale >= 0 && maxScale >= 0) {
      return scale >= minScale && scale <= maxScale;
    } else if (layerData != null) {
      return layerData.inZoomRange(scale);
    } else {
      return false;
    }
  }

  public boolean isPending() {
    return pending;
  }

  public boolean hasLayerData() {
    return layerData != null;
  }

  public boolean isInteractive() {
    return interactive;
  }

  public String getDisplayName() {
    if (isInteractive()) {
      // A label set through setLabel overrides getLabel(). Non-interactive layers have no display
      // name.
      return label != null ? label : getLabel();
    }
    return null;
  }

  public boolean isVisible() {
    return visible;
  }

  public SymbolSet getLayerData() {
    return layerData;
  }
}
