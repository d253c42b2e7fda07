package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.graphics.Bitmap;

import app.geo.proj.DashRecord;
import app.geo.proj.Record;
import app.geo.proj.TileKey;

import com.google.android.maps.driveabout.vector.AbstractLayer;
import com.google.android.maps.driveabout.vector.ElementGroup;
import com.google.android.maps.driveabout.vector.GlFrame;
import com.google.android.maps.driveabout.vector.InfoBubble;
import com.google.android.maps.driveabout.vector.LabelCollector;
import com.google.android.maps.driveabout.vector.MapCamera;
import com.google.android.maps.driveabout.vector.Overlay;
import com.google.android.maps.driveabout.vector.LayerGroup;
import com.google.android.maps.driveabout.vector.TileCache;
import com.google.android.maps.driveabout.vector.TileData;
import com.google.android.maps.driveabout.vector.Texture;
import com.google.android.maps.driveabout.vector.VectorMapView;

import tilecache.LayerCoords;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Important points along a selected route.
 *
 */
public class StepMarkerOverlay extends AbstractLayer
    implements LayerInfoListener {

  /**
   * Cache of the overlays for the layer items along the route.
   */
  private final TileCache textLayer;
  private final int markerWidth;
  private final int markerHeight;
  private final Bitmap markerBitmap;

  private final CappedSortedItems labelFinder;

  /**
   * List of items to get labels.
   */
  private final List routeItems;
  private HashSet previousItems;


  private final LayerManager source;
  private final VectorMapView mapView;
  private final LayerGroup layerGroup;
  private boolean dirty;

  public StepMarkerOverlay(LayerManager source, VectorMapView mapView,
      LayerGroup mapAnimation, String namespace) {
    this.source = source;
    this.mapView = mapView;
    this.layerGroup = mapAnimation;

    this.labelFinder = new CappedSortedItems();
    this.previousItems = new HashSet();
    this.routeItems = new ArrayList();

    this.textLayer = new TileCache(namespace);
    this.textLayer.addListener(new TileLayerListener(this));

    this.markerWidth =
        mapView.getResources().getDimensionPixelOffset(R.dimen.marker_width);
    this.markerHeight =
        mapView.getResources().getDimensionPixelOffset(R.dimen.marker_height);
    this.markerBitmap = Texture.decodeResource(
        mapView.getResources(), R.drawable.icon_80);
  }

  @Override
  public int getPriority() {
    return 0;
  }

  @Override
  public void onAttach() {
    // Cached overlays are dropped on attach, so tiles are fetched again.
    textLayer.clear();
  }

  @Override
  public void onLayerInfo(LayerManager source) {
    // Only marks the labels dirty and asks for a redraw; the rebuild happens in draw.
    dirty = true;
    mapView.postInvalidate();
  }

  @Override
  public void setEnabled(boolean enabled) {
    textLayer.onMemoryPressure(enabled);
  }

  /**
   * Returns true if the list of items has changed.
   * @param previous the previous list of items.
   * @param current the current list of items.
   * @return whether the list has changed.
   */
  static boolean itemsChanged(List previous, List current) {
    // Order matters: the same items in a different order count as changed. Elements of previous
    // are compared with equals.
    int numItems = current.size();
    if (previous.size() != numItems) {
      return true;
    }
    for (int i = 0; i < numItems; i++) {
      if (!previous.get(i).equals(current.get(i))) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void draw(GlFrame frame, MapCamera camera, int pass, int mode) {
    // refreshLabels clears the flag, so labels are rebuilt once for each change.
    if (dirty) {
      refreshLabels(camera);
    }
  }

  @Override
  public boolean shouldDraw(MapCamera camera) {
    // Discover points of interest along the route.
    if (source.getActiveLayerCount() != 0) {
      // With no active layers, the route item list is left unchanged.
      List items = labelFinder.collectItems(camera);
      if (itemsChanged(routeItems, items)) {
        routeItems.clear();
        routeItems.addAll(items);
        dirty = true;
      }
    }
    return true;
  }

  /**
   * Adds markers for the labels of the given item if its overlay is loaded.
   *
   * @param layerItem the item (by Layer and address) to be looked up.
   * @param allow the active layers.
   * @return whether the layerItem should be tracked as visible.
   */
  boolean placeMarker(final LayerCoords layerItem, MapLayer[] allow) {
    // Returns false while the overlay is not loaded, so the key is not tracked and is tried again
    // on the next refresh. A key whose layer is no longer active returns true with no markers.
    Overlay newItem = textLayer.getTile(layerItem);
    if (newItem != null) {
      MapLayer source = null;
      for (int i = 0; i < allow.length; i++) {
        if (allow[i].getName().equals(
            layerItem.getLayerId())) {
          source = allow[i];
          break;
        }
      }
      if (source == null) {
        return true;
      }

      ElementGroup group = (ElementGroup) newItem;
      LabelCollector labelCollector = new LabelCollector();
      group.collectLabels(labelCollector);
      while (labelCollector.hasNext()) {
        Record record = labelCollector.next();
        if (record instanceof DashRecord) {
          final int width;
          final int height;
          final Bitmap marker;
          // Non-interactive layers get bubbles with no marker image, marked by sizes of -1 and a
          // null bitmap.
          if (source.isInteractive()) {
            width = markerWidth;
            height = markerHeight;
            marker = markerBitmap;
          } else {
            width = -1;
            height = -1;
            marker = null;
          }
          layerGroup.addItem(new InfoBubble(mapView.getContext(),
              new LayerItemMarker(source, (DashRecord) record, layerItem,
              width, height, marker)));

        }
      }
      return true;
    }
    return false;
  }

  /**
   * Adds markers for any new items. Identifies obsolete items which have no
   * matching currently visible items. Removes obsolete items after any new
   * items are added.
   * @param camera is used to filter the layers by zoom.
   */
  void refreshLabels(MapCamera camera) {
    // One key per route item for each active layer that has data and is in range for the current
    // zoom.
    ArrayList newItems = new ArrayList();
    MapLayer[] allow = source.getActiveLayers();

    // Go through all the layers and all the route items.
    for (int l = 0; l < allow.length; l++) {
      MapLayer layer = allow[l];
      if (layer.hasLayerData() && layer.isInRange(camera.getZoom())) {

        for (Iterator item = routeItems.iterator(); item.hasNext(); ) {
          TileKey address = (TileKey) item.next();
          newItems.add(new LayerCoords(address, layer.getLayerData().getKey()));
        }
      }
    }

    // Re-create the markers associated with cached tiles.
    HashSet newHashSet = previousItems;
    HashSet visibleHashSet = new HashSet();
    // previousItems is used up in place: keys still wanted are removed, so whatever remains
    // afterwards is obsolete.
    for (int i = 0; i < newItems.size(); i++) {
      LayerCoords address = (LayerCoords) newItems.get(i);
      // Keys that are already shown keep their markers; only new keys are placed.
      if (newHashSet.remove(address)) {
        visibleHashSet.add(address);
      } else if (placeMarker(address, allow)) {
        visibleHashSet.add(address);
      }
    }

    // Drop the focus from a marker whose layer is no longer active.
    TileData data = layerGroup.getFocused();
    // The focused marker's layer is matched by identity against the active layers.
    if (data != null && data instanceof LayerItemMarker) {
      LayerItemMarker focusedMarker = (LayerItemMarker) data;
      boolean found = false;
      for (int i = 0; i < allow.length; i++) {
        if (allow[i] == focusedMarker.getMenuItem()) {
          found = true;
          break;
        }
      }
      if (!found) {
        layerGroup.clearFocus();
      }
    }

    // Remove markers associated with obsolete tiles.
    if (newHashSet.size() > 0) {
      // The filter receives the leftover keys, which are the obsolete ones, only after all new
      // markers are added.
      layerGroup.removeMatching(new AllowedIdFilter(newHashSet), false);
    }
    // Only keys with placed or kept markers are remembered, so unloaded keys are tried again on a
    // later refresh.
    previousItems = visibleHashSet;
    dirty = false;
  }
}
