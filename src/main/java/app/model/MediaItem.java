/*
 * Holds a fixed description of an item: names, sizes, times, a list of resource entries, and an
 * optional bounds box and map feature, served through the ItemSource getters. Only the flag field
 * is not final. Presence checks turn the nullable bounds box and feature into booleans. The meta
 * getters read the feature only when it exists and reports itself visible.
 */
package app.model;

import html.TextUtil;
import java.util.Vector;

/*
 * An item with a label, a name, an optional path id, a list of child entries,
 * and optional bounds and map feature.
 */
public class MediaItem implements ItemSource {

  private final String     label;
  private final String     name;
  private final String     pathId;
  private final String     detail;
  private final long        size;
  private final long        extraTime;
  private final Vector      withLabels;
  private final int         indexStart;
  private final long        timestamp;
  private final long        creatorId;
  private final BoundsBox   restrictionUrl;
  private final MapFeature  feature;
  private       boolean     flag;

  /**
   * Every argument is stored as passed, so the caller's child Vector is shared, not copied.
   */
  public MediaItem(String label, String name, String pathId, String detail, long size, long extraTime, Vector withLabels,
                   int indexStart, long timestamp, long creatorId, BoundsBox restrictionUrl, MapFeature feature,
                   boolean flag) {
    this.label       = label;
    this.name        = name;
    this.pathId       = pathId;
    this.detail       = detail;
    this.size         = size;
    this.extraTime    = extraTime;
    // a missing child list is replaced by an empty one
    this.withLabels    = withLabels == null ? new Vector(0) : withLabels;
    this.indexStart   = indexStart;
    this.timestamp       = timestamp;
    this.creatorId       = creatorId;
    this.restrictionUrl = restrictionUrl;
    this.feature           = feature;
    this.flag         = flag;
  }

  /**
   * Elements must be ResourceEntry objects, and an index outside 0 to childCount()-1 makes
   * Vector.elementAt throw.
   */
  public ResourceEntry getChild(int index) {
    return (ResourceEntry) withLabels.elementAt(index);
  }

  @Override
  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  @Override
  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public MapFeature getPayload() {
    return feature;
  }

  // the path id when present, otherwise the name
  public String getDisplayName() {
    return TextUtil.isEmpty(pathId) ? name : pathId;
  }

  public long getSize() {
    return size;
  }

  public int childCount() {
    return withLabels.size();
  }

  public ResourceEntry lastChild() {
    // With no children this returns null instead of throwing; with three it returns the entry at
    // index 2.
    return childCount() > 0 ? getChild(childCount() - 1) : null;
  }

  public BoundsBox getOwner() {
    return restrictionUrl;
  }

  public boolean hasOwner() {
    return restrictionUrl != null;
  }

  public boolean hasMeta() {
    return feature != null;
  }

  public boolean isMetaReady() {
    // The check short-circuits on a missing feature, so isVisible is only called on a non-null
    // payload.
    return hasMeta() && getPayload().isVisible();
  }

  // feature label/url, null unless the feature is present and visible

  public String getMetaLabel() {
    return isMetaReady() ? getPayload().getPanoramaId() : null;
  }

  public String getMetaUrl() {
    return isMetaReady() && getPayload().getLabel() != null ? getPayload().getLabel() : null;
  }
}
