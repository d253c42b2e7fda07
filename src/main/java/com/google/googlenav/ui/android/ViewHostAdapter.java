/*
 * Adapts an Android view to the app's CanvasHost. Redraw requests and posted runnables go to the
 * view once attachView is called; runnables posted earlier are queued and forwarded at attachment.
 * Until a view exists, the size comes from the default display's metrics. As a tile draw listener,
 * it counts network tiles not yet ready during a frame and, if any, registers itself with
 * StoredTile when the frame ends. Menu items are only kept in a list, and several host callbacks
 * do nothing.
 */
package com.google.googlenav.ui.android;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import callbacks.MapCallbacks;
import app.input.CanvasHost;
import app.input.ItemListener;
import app.input.MenuItem2;
import app.map.StoredTile;
import app.map.TileDrawListener;

/**
 * Provides a {@link CanvasHost} backed by an attached view. Runnables posted
 * before a view is attached are queued until it is.
 */
public class ViewHostAdapter implements CanvasHost, MapCallbacks, TileDrawListener {
  /**
   * Created on the first post made before attachment and accessed under this object's lock.
   */
  private List<Runnable> pendingRunnables;
  private View view;
  private final List<MenuItem2> menuItems = new ArrayList<MenuItem2>(10);
  private Context context;
  /** Tiles of the current frame that were drawn without their image and are being loaded. */
  private int missingTiles;

  public ViewHostAdapter(Context context) {
    this.context = context;
  }

  private DisplayMetrics getDisplayMetrics() {
    DisplayMetrics result = new DisplayMetrics();
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    display.getMetrics(result);
    return result;
  }

  @Override
  public void clear() {
    if (view != null) {
      view.postInvalidate();
    }
  }

  @Override
  public void setMode(int interaction) {
  }

  @Override
  public void addMenuItem(MenuItem2 item) {
    menuItems.add(item);
  }

  @Override
  public void replaceMenuItem(MenuItem2 old, MenuItem2 new1) {
  }

  public void attachView(View view1) {
    // Flushing the queue and setting the view happen under the same lock that post uses to queue.
    // A runnable therefore cannot be queued after the flush but before the view is set.
    synchronized (this) {
      if (pendingRunnables != null) {
        for (Runnable r : pendingRunnables) {
          view1.post(r);
        }
      }
      this.view = view1;
    }
  }

  @Override
  public void post(Runnable action) {
    // Checks the view without the lock first for the common attached case, then checks again under
    // the lock before queueing.
    if (this.view == null) {
      synchronized (this) {
        if (this.view == null) {
          if (pendingRunnables == null) {
            pendingRunnables = new ArrayList<Runnable>();
          }
          pendingRunnables.add(action);
        } else {
          this.view.post(action);
        }
      }
    } else {
      this.view.post(action);
    }
  }

  @Override
  public void showMessage(String header, String body, boolean isPressHold,
      MenuItem2[] menuItems, ItemListener destroyListener) {
  }

  @Override
  public void refresh() {
  }

  @Override
  public void removeMenuItem(MenuItem2 item) {
    menuItems.remove(item);
  }

  @Override
  public int getWidth() {
    if (view == null) {
      // Before attachment the full display size stands in. Afterwards the view's measured size is
      // used, which is 0 until the view has been measured.
      return getDisplayMetrics().widthPixels;
    } else {
      return view.getMeasuredWidth();
    }
  }

  @Override
  public int getHeight() {
    if (view == null) {
      return getDisplayMetrics().heightPixels;
    } else {
      return view.getMeasuredHeight();
    }
  }

  @Override
  public void pause() {
  }

  @Override
  public void resume() {
  }

  @Override
  public void onDrawStart() {
    // The count restarts at each frame, so only the current frame's missing tiles decide
    // registration in onDrawEnd.
    missingTiles = 0;
  }

  @Override
  public void onTileRequested(StoredTile tile, boolean fromNetwork) {
    // Only tiles requested from the network and not yet ready are counted; cached or ready tiles
    // are not.
    if (fromNetwork && !tile.isReady()) {
      missingTiles++;
    }
  }

  /**
   * A frame that waits for tile images registers this host, so the view is redrawn as they
   * arrive.
   */
  @Override
  public void onDrawEnd() {
    if (missingTiles > 0) {
      StoredTile.registerHost(this);
    }
  }

  public View getView() {
    return view;
  }

  public List<MenuItem2> getMenuItems() {
    return menuItems;
  }
}
