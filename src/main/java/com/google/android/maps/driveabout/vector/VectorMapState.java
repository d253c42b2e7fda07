/*
 * Manages process-wide map state through static methods synchronized on the class. init starts
 * shared services and registers four tile stores under the keys map, satellite, traffic and
 * layers. trimMemory asks those stores to release memory, and destroy stops and unregisters them.
 * An initialized flag makes repeated init or destroy calls do nothing, and trimMemory does nothing
 * before init. The keys are the TileStoreRegistry names that a TileCache uses as its tile type.
 */
package com.google.android.maps.driveabout.vector;

import app.core.AppContext;
import logging.Logger;
import android.content.Context;
import android.os.SystemClock;

import app.dataservice.DataRequestDispatcher;
import app.net.EventBus;
import app.res.AndroidContext;
import tilecache.DashLayerTileStore;
import tilecache.MemoryTileStore;
import tilecache.SatelliteTileStore;
import tilecache.TileDataLoader;
import tilecache.TileStore;
import tilecache.ImageStore;
import tilecache.TileStoreRegistry;
import tilecache.TrafficTileStore;
import app.maps.util.MapsUtils;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Vector maps shared state manager.
 * <p/>
 * The constructor is hidden so only static accessor methods can be used for
 * clients.
 */
public class VectorMapState {

  /**
   * Set true at the end of init even if some tile stores failed to start, and back to false by
   * destroy.
   */
  private static boolean initialized = false;

  /** Logger listener, added once and kept across destroy and later init calls. */
  private static PlatformBridge platformBridge;

  /** Default constructor is hidden. */
  private VectorMapState() {
  }

  /**
   * The return values of mkdirs and mkdir are ignored, so failures are silent; mkdir creates only
   * the last directory and needs its parent to exist.
   */
  private static void createCacheDirs() {
    // Create data dir.
    (new File(MapsUtils.mapsDataDir)).mkdirs();
    // Create debug dir.
    (new File(MapsUtils.debugDir)).mkdir();
    // Create cache dir.
    (new File(MapsUtils.cacheDir)).mkdir();
  }

  public static synchronized void trimMemory() {
    if (initialized) {
      // Only registered stores are trimmed; a store that failed to start in init is skipped.
      if (TileStoreRegistry.contains("map")) {
        TileStore tileStore = TileStoreRegistry.get("map");
        tileStore.releaseMemory();
      }
      if (TileStoreRegistry.contains("satellite")) {
        TileStore tileStore = TileStoreRegistry.get("satellite");
        tileStore.releaseMemory();
      }
      if (TileStoreRegistry.contains("traffic")) {
        TileStore tileStore = TileStoreRegistry.get("traffic");
        tileStore.releaseMemory();
      }
      if (TileStoreRegistry.contains("layers")) {
        TileStore tileStore = TileStoreRegistry.get("layers");
        tileStore.releaseMemory();
      }

      // Unused images are released after the tile stores.
      ImageStore.getInstance().releaseUnused();

      // Clear soft references.
      VMRuntime.getRuntime().gcSoftReferences();
    }
  }

  public static synchronized void destroy() {
    if (initialized) {
      MapsUtils.logMessage("VectorGlobalState", "destroy");

      // Stop tile stores.
      if (TileStoreRegistry.contains("map")) {
        // A store is removed from the registry only if stop succeeds; if stop throws, the error is
        // logged and the store stays registered.
        try {
          TileStore tileStore = TileStoreRegistry.get("map");
          tileStore.stop();
          TileStoreRegistry.remove("map");
        } catch (java.io.IOException e) {
          MapsUtils.logError("Could not stop map tile store", e);
        }
      }
      if (TileStoreRegistry.contains("satellite")) {
        try {
          TileStore tileStore = TileStoreRegistry.get("satellite");
          tileStore.stop();
          TileStoreRegistry.remove("satellite");
        } catch (java.io.IOException e) {
          MapsUtils.logError("Could not stop satellite tile store", e);
        }
      }
      if (TileStoreRegistry.contains("traffic")) {
        try {
          TileStore tileStore = TileStoreRegistry.get("traffic");
          tileStore.stop();
          TileStoreRegistry.remove("traffic");
        } catch (java.io.IOException e) {
          MapsUtils.logError("Could not stop traffic tile store", e);
        }
      }
      if (TileStoreRegistry.contains("layers")) {
        try {
          TileStore tileStore = TileStoreRegistry.get("layers");
          tileStore.stop();
          TileStoreRegistry.remove("layers");
        } catch (java.io.IOException e) {
          MapsUtils.logError("Could not stop layer tile store", e);
        }
      }
      // The image store and the event bus are shut down after the tile stores, and the bus's
      // shared instance is also cleared.
      ImageStore.shutdown();

      EventBus bus = EventBus.getInstance();
      if (bus != null) {
        bus.shutdown();
        EventBus.clearInstance();
      }
      initialized = false;
    }
  }


  public static synchronized void init(Context androidContext) {
    if (!initialized) {
      // Start time for the duration logged at the end.
      long startTime = SystemClock.uptimeMillis();
      MapsUtils.enableDebugLogging();
      if (platformBridge == null) {
        platformBridge = new PlatformBridge();
        Logger.addListener(platformBridge);
      }
      // An existing AppContext instance is kept; otherwise a new one wraps the given Android
      // context.
      if (AppContext.getInstance() == null) {
        AppContext.setInstance(new AndroidContext(androidContext));
      }
      if (MapsUtils.isExternalStorageMounted()) {
        createCacheDirs();
      }
      // An existing dispatcher is reused; it is started in either case, and the image store and
      // every tile store below are built on it.
      DataRequestDispatcher drd =
          (DataRequestDispatcher) DataRequestDispatcher.getInstance();
      if (drd == null) {
        drd = DataRequestDispatcher.create(androidContext);
        MapsUtils.logMessage("VectorGlobalState", "Created DataRequestDispatcher");
      }
      drd.start();
      if (ImageStore.getInstance() == null) {
        ImageStore.initialize(drd);
      }
      // The map store starts only after its data loads from a raw resource; an IOException from
      // loading or starting skips both start and register, so the map key stays unset.
      TileStore tileStore = new MemoryTileStore(drd, 24);
      try {
        InputStream is = androidContext.getResources()
            .openRawResource(2131099650);
        TileDataLoader.load(is);
        tileStore.start();
        TileStoreRegistry.register("map", tileStore);
      } catch (java.io.IOException e) {
        MapsUtils.logError("Could not start vector tile store", e);
      }
      // Satellite images
      tileStore = new SatelliteTileStore(drd, 3, 40);
      // Each remaining store is independent: a failure is logged, leaves that key unregistered,
      // and init goes on.
      try {
        tileStore.start();
        TileStoreRegistry.register("satellite", tileStore);
      } catch (java.io.IOException e) {
        MapsUtils.logError("Could not start satellite tile store", e);
      }
      // Traffic
      tileStore = new TrafficTileStore(drd, 4, 24);
      try {
        tileStore.start();
        TileStoreRegistry.register("traffic", tileStore);
      } catch (java.io.IOException e) {
        MapsUtils.logError("Could not start traffic tile store", e);
      }
      // Generic layers
      tileStore = new DashLayerTileStore(drd, 24);
      try {
        tileStore.start();
        TileStoreRegistry.register("layers", tileStore);
      } catch (java.io.IOException e) {
        MapsUtils.logError("Could not start layer tile store", e);
      }

      long endTime = SystemClock.uptimeMillis();
      MapsUtils.logMessage("VectorGlobalState", "Initialization took " + (endTime - startTime) + "ms");
      // Set even when stores failed, so a later init will not retry them until destroy runs.
      initialized = true;
    }
  }
}
