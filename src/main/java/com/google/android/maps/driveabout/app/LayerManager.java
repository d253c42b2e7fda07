/*
 * Keeps a tree of map layers and the ordered list of active ones. The constructor builds the
 * default and always-on groups, posts a request for layer definitions, and activates the always-on
 * layers; recent layers are rebuilt on demand from a saved state file or a content provider.
 * Activation caps the list at maxActiveLayers by dropping the oldest layer not in the always-on
 * group, queues an info request for interactive layers without data, and gives pending layers a
 * free icon. Changes to the active list go through synchronized methods, and public mutators
 * notify the listener afterwards.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.maps.driveabout.vector.Texture;
import app.descriptors.DescriptorRegistry;
import app.geo.proj.BoundingRect;
import app.net.EventBus;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.maps.util.MapsUtils;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Manages the default, recent, always-on and active map layers.
 */
public class LayerManager {

  /**
   * Provider queried for recent layers when the saved layer file is not read directly; the query
   * keeps rows with isSearch=1, newest _id first.
   */
  private static final Uri RECENT_LAYERS_URI =
      Uri.parse("content://com.google.android.m4ps.LayerInfoProvider");

  /**
   * Three icons shared among pending layers; getUnusedIcon hands out the first one not already
   * held by an active pending layer.
   */
  final Bitmap[] iconBitmaps;

  private final Context context;

  /**
   * Active layers in activation order, oldest at the front; activateLayer evicts from the front
   * when full. Accessed under this object's lock.
   */
  private final LinkedList activeLayers;

  /**
   * Cap on activeLayers; with 4 active, activating a fifth first removes the oldest layer not in
   * the always-on group.
   */
  private int maxActiveLayers = 4;

  private final NamedTreeNode defaultLayers;
  private final NamedTreeNode recentLayers;
  /**
   * Root whose children are the default, recent and always-on groups; name and label lookups in
   * this class start here.
   */
  private final NamedTreeNode allLayers;
  private final NamedTreeNode alwaysOnLayers;

  private LayerInfoListener listener;

  private final EventBus taskQueue;

  BoundingRect mapController;

  public LayerManager(Context context, EventBus taskQueue) {
    this.context = context;
    this.taskQueue = taskQueue;
    // taskQueue must already be set, because createDefaultLayers posts the layer definition
    // request.
    defaultLayers = createDefaultLayers();
    alwaysOnLayers = createAlwaysOnLayers();
    recentLayers = new NamedTreeNode("__RECENTS", "");
    allLayers = new NamedTreeNode("", "");
    allLayers.addChild(defaultLayers);
    allLayers.addChild(recentLayers);
    allLayers.addChild(alwaysOnLayers);
    activeLayers = new LinkedList();
    Resources res = this.context.getResources();
    iconBitmaps = new Bitmap[] {
        Texture.decodeResource(res, R.drawable.layerdialog_icon_1),
        Texture.decodeResource(res, R.drawable.layerdialog_icon_2),
        Texture.decodeResource(res, R.drawable.layerdialog_icon_3) };
    // Runs last because activateLayer may read iconBitmaps and activeLayers, which must exist
    // first.
    activateDefaultLayers();
  }

  private void activateDefaultLayers() {
    // Also called by clearActiveLayers after it empties the list, so the always-on layers come
    // back.
    for (int i = 0; i < alwaysOnLayers.getChildCount(); i++) {
      activateLayer((MapLayer) alwaysOnLayers.getChild(i));
    }
  }

  private NamedTreeNode createAlwaysOnLayers() {
    NamedTreeNode result = new NamedTreeNode("__ALWAYS_ON", "");

    String trafficIncidentLabel = context.getString(R.string.layers_traffic_incident);
    MapLayer layer = new MapLayer(context, "TrafficIncident", trafficIncidentLabel,
                                  false, R.drawable.layerdialog_incident_gray, false, 0);
    layer.setScaleRange(8.0f, 15.0f);
    result.addChild(layer);

    return result;
  }

  /**
   * Sets the notification listener.
   */
  public void setListener(LayerInfoListener listener) {
    this.listener = listener;
  }

  public void setMapController(BoundingRect mapController) {
    this.mapController = mapController;
  }

  /**
   * Fire the notification listener.
   */
  final void notifyLayersChanged() {
    // Nothing is notified until setListener has been called.
    if (listener != null) {
      listener.onLayerInfo(this);
    }
  }

  /**
   * Returns the default layers.
   */
  public NamedTreeNode getDefaultLayers() {
    return defaultLayers;
  }

  /**
   * Builds an in-memory cursor from the saved layer state file, using the columns
   * refreshRecentLayers reads. Any failure, such as a missing file or a parse error, is logged and
   * yields null, which refreshRecentLayers treats as no recent layers.
   */
  private static Cursor createLayerCursor(Context context) {
    FileInputStream in = null;
    MatrixCursor c = null;
    try {
      String[] projection = new String[] {
          "_id",
          "layerDisplayName",
          "isActive",
          "isSearch" };
      c = new MatrixCursor(projection);

      in = context.openFileInput("DATA_PROTO_SAVED_LAYER_STATE");
      ProtoMessage savedPins = new ProtoMessage(DescriptorRegistry.layerStateDescriptor);
      savedPins.parse(new DataInputStream(in));

      // Field 1 repeats once per saved layer.
      int pinCount = savedPins.getCount(1);
      for (int i = 0; i < pinCount; i++) {
        ProtoMessage layer = savedPins.getMessageAt(1, i);
        String title = readLayerName(context, layer);
        if (title != null) {
          boolean active = TagIo.getBoolean(layer, 5);
          // _id counts down, so with 3 saved layers the rows get ids 3, 2, 1, matching the
          // provider query's _id desc order; skipped layers leave gaps.
          c.addRow(new Object[] { pinCount - i, title, active ? 1 : 0, 1 });
        }
      }
      // Logs kept rows over total, e.g. 2/3 when one saved layer had no readable name.
      MapsUtils.logNavigation("Loaded layers: " + c.getCount() + "/" + pinCount);
    } catch (Exception e) {
      MapsUtils.logWarning("Error creating cursor from GMM Layer File: " + e);
      // Drops any partly filled cursor so the caller gets a full result or null.
      c = null;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }
    return c;
  }

  private static String readLayerName(Context context, ProtoMessage layer) {
    FileInputStream in = null;
    try {
      // Layers with a nonzero field 2 are not listed.
      if (layer.getInt(2) != 0) {
        return null;
      }
      // The id must be exactly four bytes; it is read big-endian into the int that names the
      // per-layer file, e.g. bytes 0,0,1,2 give 258 and file DATA_LAYER_258.
      byte[] id = layer.getBytes(3);
      if (id == null || id.length != 4) {
        return null;
      }
      // Masking with 0xff keeps negative bytes from sign-extending into the higher bits.
      int layerId = (id[0] & 0xff) << 24 | (id[1] & 0xff) << 16
                      | (id[2] & 0xff) << 8 | (id[3] & 0xff);
      in = context.openFileInput("DATA_LAYER_" + layerId);
      ProtoMessage data = TagIo.readTag(
          DescriptorRegistry.resultViewDescriptor, new DataInputStream(in));
      // The name is string field 2 of message 2 inside message 1; a missing level yields null.
      data = data.getMessage(1);
      if (data == null) return null;
      data = data.getMessage(2);
      return data != null ? data.getString(2) : null;
    } catch (Exception e) {
      return null;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }
  }

  /**
   * Refreshes the contents of the recent layers container, optionally activating the layers
   * that are marked active.
   */
  private void refreshRecentLayers(boolean updateActiveLayers) {
    Cursor c = null;
    try {
      synchronized (this) {
        // The group is rebuilt from scratch; since it was just emptied, active layers that were
        // listed as recent are no longer found in the tree and are re-added first.
        recentLayers.clearChildren();
        for (MapLayer layer : (LinkedList<MapLayer>) activeLayers) {
          if (allLayers.findByName(layer.getName()) == null) {
            recentLayers.addChild(layer);
          }
        }

        // A null cursor leaves the group holding only those active layers.
        c = queryRecentLayers();
        if (c == null) {
          return;
        }
        int colTitle = c.getColumnIndex("layerDisplayName");
        int colState = c.getColumnIndex("isActive");
        // A cursor lacking either column is ignored.
        if (colTitle < 0 || colState < 0) {
          return;
        }
        while (c.moveToNext()) {
          String title = c.getString(colTitle);
          // A title matching an existing label is not added twice, but can still be activated
          // below.
          if (title != null && allLayers.findByLabel(title) == null) {
            recentLayers.addChild(
                new MapLayer(context, title, title, true, R.drawable.layerdialog_traindata, true, 0));
          }
          // activateNamedLayer looks the title up by label, so it finds either the layer just
          // added or the existing one with that label.
          if (updateActiveLayers && c.getInt(colState) != 0) {
            activateNamedLayer(title);
          }
          // Stops once the group holds 20 layers, counting the active layers added above.
          if (recentLayers.getChildCount() >= 20) {
            break;
          }
        }
      }
    } catch (SQLiteException e) {
      // A provider error leaves the group partly filled.
      MapsUtils.logError("SQLiteException reading from recent layers", e);
    } finally {
      if (c != null) {
        try {
          c.close();
        } catch (SQLiteException e) {
          // ignore
        }
      }
    }
  }

  Cursor queryRecentLayers() {
    // Reads the saved layer file directly, or else queries the layer provider.
    return MapsUtils.isGoogleMapsApp(context) ?
        createLayerCursor(context) :
        context.getContentResolver().query(RECENT_LAYERS_URI, null, "isSearch=1", null, "_id desc");
  }

  private void activateNamedLayer(String currentLayerName) {
    NamedTreeNode layer = allLayers.findByLabel(currentLayerName);
    if (layer instanceof MapLayer) {
      MapLayer mapLayer = (MapLayer) layer;
      // Only hidden interactive layers are activated, so a visible layer keeps its place in the
      // activation order.
      if (!mapLayer.isVisible() && mapLayer.isInteractive()) {
        activateLayer(mapLayer);
      }
    }
  }

  /**
   * Applies the layer data of a layers response and notifies the listener if any layer
   * was updated.
   */
  void handleLayerUpdate(ProtoMessage root) {
    boolean anyUpdated = false;
    // Field 7 holds one message per layer; every one is applied, and the listener fires at most
    // once.
    int layerInfoCount = root.getCount(7);
    for (int i = 0; i < layerInfoCount; ++i) {
      ProtoMessage layerData = root.getMessageAt(7, i);
      if (applyLayerState(layerData)) {
        anyUpdated = true;
      }
    }
    if (anyUpdated) {
      notifyLayersChanged();
    }
  }

  /**
   * Clears the active layers, reloads the recent layers while activating the ones marked
   * active, and notifies the listener.
   */
  public synchronized void reloadLayers() {
    // Clearing first leaves only the always-on layers, so layers marked active in the saved state
    // are activated on top of them.
    clearActiveLayers();
    refreshRecentLayers(true);
    notifyLayersChanged();
  }

  /**
   * Returns a list of recently used layers.
   */
  public NamedTreeNode getRecentLayers() {
    // Rebuilds the group without activating anything, so each call rereads the saved state.
    refreshRecentLayers(false);
    return recentLayers;
  }

  /**
   * Activates the requested layer and notifies the listener.
   */
  public void addLayer(MapLayer layer) {
    activateLayer(layer);
    notifyLayersChanged();
  }

  /**
   * Removes the layer from the active layer set.
   */
  public void removeLayer(MapLayer layer) {
    deactivateLayer(layer);
    notifyLayersChanged();
  }

  /**
   * Returns a list of the active layers.
   */
  public synchronized MapLayer[] getActiveLayers() {
    MapLayer[] layers = new MapLayer[activeLayers.size()];
    // Returns a new array, so callers can iterate without holding the lock while the list changes.
    return (MapLayer[])activeLayers.toArray(layers);
  }

  /**
   * Returns the number of active layers.
   */
  public synchronized int getActiveLayerCount() {
    return activeLayers.size();
  }

  /**
   * Clears all active layers.
   */
  public void clearLayers() {
    // Notifies only when something was actually removed.
    if (clearActiveLayers()) {
      notifyLayersChanged();
    }
  }

  /**
   * Removes all active layers and reactivates the always-on layers.  Returns whether any
   * layer was removed.
   */
  private synchronized boolean clearActiveLayers() {
    // An empty list returns false without reactivating the always-on layers.
    if (activeLayers.size() > 0) {
      for (MapLayer layer : (LinkedList<MapLayer>) activeLayers) {
        // Each removed layer is hidden before the list is cleared.
        layer.visible = false;
      }
      activeLayers.clear();
      activateDefaultLayers();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Applies layer data to the layer of the same name.
   *
   * @param layerProto     layer data
   */
  boolean applyLayerState(ProtoMessage layerProto) {
    String layerName = layerProto.getString(1);
    // A layer found in the tree is updated; otherwise an active layer outside the tree is matched
    // by name.
    NamedTreeNode layer = allLayers.findByName(layerName);
    if (layer instanceof MapLayer) {
      MapLayer mapLayer = (MapLayer) layer;
      mapLayer.applyLayerData(layerProto);
      return true;
    } else {
      synchronized (this) {
        // Look for the layer in the current activeLayers list.
        for (MapLayer activeLayer : (LinkedList<MapLayer>) activeLayers) {
          if (activeLayer.getName().equals(layerName)) {
            activeLayer.applyLayerData(layerProto);
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Adds a layer to the set of active layers.
   */
  private synchronized void activateLayer(MapLayer layer) {
    // Removing the layer first means reactivating it moves it to the newest end instead of adding
    // it twice.
    deactivateLayer(layer);
    if (activeLayers.size() >= maxActiveLayers) {
      // Remove the oldest layer that is not always on.
      for (Iterator iter = activeLayers.iterator(); iter.hasNext(); ) {
        MapLayer oldLayer = (MapLayer) iter.next();
        // Always-on layers are never evicted; if every active layer is always-on, nothing is
        // removed and the list can exceed the cap.
        if (alwaysOnLayers.findByName(oldLayer.getName()) == null) {
          deactivateLayer(oldLayer);
          break;
        }
      }
    }
    // Interactive layers without data get an info request queued on the task queue.
    if (layer.isInteractive() && !layer.hasLayerData()) {
      taskQueue.post(new LayerInfoRequest(this, layer));
    }
    // Pending layers take the first free icon; when all three are held, getUnusedIcon returns
    // null.
    if (layer.isPending()) {
      layer.setIcon(getUnusedIcon());
    }
    // Appended at the end, so it becomes the newest and the last to be evicted.
    activeLayers.add(layer);
    layer.visible = true;
  }

  /**
   * Removes a layer from the set of active layers.
   */
  private synchronized void deactivateLayer(MapLayer layer) {
    activeLayers.remove(layer);
    layer.visible = false;
  }

  /**
   * Returns the first icon that is not used by any pending layer.
   *
   * @return an icon, or null if all icons are in use
   */
  private synchronized Bitmap getUnusedIcon() {
    // With icons 1 and 2 held by active pending layers, icon 3 is returned; the layer being
    // activated was removed from the list first, so its own earlier icon counts as free.
    for (int i = 0; i < iconBitmaps.length; i++) {
      boolean iconUsed = false;
      for (Iterator iter = activeLayers.iterator(); iter.hasNext(); ) {
        MapLayer layer = (MapLayer) iter.next();
        if (layer.isPending() && (layer.getBitmap(0) == iconBitmaps[i])) {
          iconUsed = true;
          break;
        }
      }
      if (!iconUsed) {
        return iconBitmaps[i];
      }
    }
    return null;
  }

  /**
   * Builds the four default layers, giving the satellite layer the satellite-labels text, then
   * posts the definition request whose response reaches handleLayerUpdate.
   */
  NamedTreeNode createDefaultLayers() {
    String labelTraffic = context.getString(R.string.layers_traffic);
    String labelTransit = context.getString(R.string.layers_transit);
    String labelTerrain = context.getString(R.string.layers_terrain);
    String labelSatellite = context.getString(R.string.layers_satellite);
    String labelSatelliteLabels = context.getString(R.string.layers_satellite_labels);

    NamedTreeNode layers = new NamedTreeNode("__DEFAULT", "");

    layers.addChild(new MapLayer(context, labelTraffic, labelTraffic, true,
                                 R.drawable.layerdialog_traffic, false, R.drawable.layerdialog_traffic_gray));
    layers.addChild(new MapLayer(context, labelTerrain, labelTerrain, true,
                                 R.drawable.layerdialog_terrain, false, R.drawable.layerdialog_terrain_gray));
    MapLayer satellite = new MapLayer(context, labelSatellite, labelSatellite, true,
                                      R.drawable.layerdialog_satellite, false, R.drawable.layerdialog_satellite_gray);
    satellite.setLabel(labelSatelliteLabels);
    layers.addChild(satellite);
    layers.addChild(new MapLayer(context, labelTransit, labelTransit, true,
                                 R.drawable.layerdialog_transit, false, R.drawable.layerdialog_transit_gray));

    // Request the layer definitions.
    taskQueue.post(new LayerPersistenceTask(this));
    return layers;
  }

}
