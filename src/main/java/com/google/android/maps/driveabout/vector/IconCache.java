/*
 * Keeps a process-wide map from drawable resource id to a loaded texture. init builds and fills a
 * fresh cache before publishing it as instance, so getIcon sees either the old map or the complete
 * new one. The instance created at class load is empty, so lookups return null until init runs.
 * shutdown releases every texture and sets instance to null.
 */
package com.google.android.maps.driveabout.vector;

import android.content.res.Resources;

import com.google.android.apps.maps.R;

import java.util.HashMap;

public class IconCache {

  public static IconCache instance = new IconCache();

  private final HashMap textures;

  private IconCache() {
    textures = new HashMap();
  }

  public static Texture getIcon(int id) {
    return instance.lookup(id);
  }

  public static void shutdown() {
    if (instance != null) {
      instance.recycleAll();
      instance = null;
    }
  }

  public static void init(Resources resources, GlFrame ctx) {
    IconCache impl = new IconCache();
    impl.loadAll(resources, ctx);
    instance = impl;
  }

  /**
   * filter selects the tiled loaders and transparent the alpha variants. repeat goes to setWrap
   * and clamp to setFiltered, and every texture is mipmapped. A repeated id replaces the earlier
   * map entry.
   */
  private void loadIcon(GlFrame ctx,
                        Resources res,
                        int id,
                        boolean filter,
                        boolean repeat,
                        boolean clamp,
                        boolean transparent) {
    Texture texture = new Texture(ctx);
    texture.setWrap(repeat);
    texture.setFiltered(clamp);
    texture.setMipmap(true);
    if (filter) {
      if (transparent) {
        texture.loadTiledAlpha(res, id);
      } else {
        texture.loadTiled(res, id);
      }
    } else {
      if (transparent) {
        texture.loadResourceWithAlpha(res, id);
      } else {
        texture.loadResource(res, id);
      }
    }
    textures.put(id, texture);
  }

  private Texture lookup(int id) {
    return (Texture) textures.get(id);
  }

  /**
   * Releases each texture but leaves the map entries in place.
   */
  private void recycleAll() {
    Texture[] all = (Texture[]) textures.values().toArray(new Texture[0]);
    for (int m = 0; m < all.length; m++) {
      all[m].release();
    }
  }

  /**
   * Only the last three icons skip the tiled loaders, and only the traffic hatch sets clamp. Only
   * the traffic boxes and arrows load with alpha.
   */
  private void loadAll(Resources resources, GlFrame ctx) {
    loadIcon(ctx, resources, R.drawable.white2_i, true, false, false, false);
    loadIcon(ctx, resources, R.drawable.traffic_hatch_i, true, false, true, false);
    loadIcon(ctx, resources, R.drawable.traffic_box_green_i, true, false, false, true);
    loadIcon(ctx, resources, R.drawable.traffic_box_yellow_i, true, false, false, true);
    loadIcon(ctx, resources, R.drawable.traffic_box_red_i, true, false, false, true);
    loadIcon(ctx, resources, R.drawable.traffic_box_dark_red_i, true, false, false, true);
    loadIcon(ctx, resources, R.drawable.traffic_arrow_green_i, true, false, false, true);
    loadIcon(ctx, resources, R.drawable.traffic_arrow_yellow_i, true, false, false, true);
    loadIcon(ctx, resources, R.drawable.traffic_arrow_red_i, true, false, false, true);
    loadIcon(ctx, resources, R.drawable.hull_screen_1_i, false, false, false, false);
    loadIcon(ctx, resources, R.drawable.hull_screen_2_i, false, false, false, false);
    loadIcon(ctx, resources, R.drawable.wm, false, false, false, false);
  }

}
