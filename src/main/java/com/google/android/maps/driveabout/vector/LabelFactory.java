package com.google.android.maps.driveabout.vector;

import android.graphics.Bitmap;

import app.geo.proj.DashRecord;
import app.geo.proj.Feature;
import app.geo.proj.RoadSegment;
import app.geo.proj.Vector2;

/**
 * Makes the point labels of {@link MapLabeler}: area names, road signs and layer markers.
 */
final class LabelFactory {

  /** Text size of area names, in pixels at resolution 1. */
  private static final int TEXT_SIZE = 14;

  private LabelFactory() {
  }

  /**
   * An area's name at its anchor point; important ones are drawn opaque.
   */
  static AbstractLabel create(Feature area, Vector2 anchor, boolean important,
      MapCamera camera, LabelTextureCache textTextures) {
    String text = area.getName();
    if (text == null || text.length() == 0) {
      return null;
    }
    return new IconLabel(area, area.getTags(), 0, important, "A" + text,
        new Vector2[] {anchor}, null, null, text,
        Math.round(TEXT_SIZE * camera.getResolution()), textTextures);
  }

  /**
   * A road sign between two points of its road: first halfway, then at either point.
   */
  static AbstractLabel create(RoadSegment road, Bitmap icon, String iconName, Vector2 start,
      Vector2 end, boolean pinned, MapCamera camera, TextureRecycler iconTextures) {
    Vector2 middle = start.interpolate(end, 0.5f);
    return new IconLabel(road, road.getTags(), 0, pinned, iconName,
        new Vector2[] {middle, start, end}, icon, iconTextures, null, 0, null);
  }

  /**
   * A layer item's marker, its icon at its position.
   */
  static AbstractLabel create(DashRecord item, Bitmap icon, Vector2 position, boolean pinned,
      MapCamera camera, TextureRecycler iconTextures, LabelTextureCache textTextures) {
    if (icon == null) {
      return null;
    }
    return new IconLabel(item, item.getTags(), 0, pinned, item.getIconName(),
        new Vector2[] {position}, icon, iconTextures, null, 0, textTextures);
  }
}
