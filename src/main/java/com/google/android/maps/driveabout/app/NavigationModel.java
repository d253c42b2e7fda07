/*
 * Holds the navigation screen's state (view mode, progress message id, follow, active and
 * suppressed flags, and the displayed route step) and passes guidance and volume calls on to the
 * VolumeController. While the suppressed flag is set, only step updates and step caching are
 * dropped; mute, volume and announcement calls still go through. setViewMode is the one path that
 * also pushes state into the MapViewState built here.
 */
package com.google.android.maps.driveabout.app;

import android.content.Context;
import com.google.android.maps.driveabout.vector.ViewPointSender;
import app.net.EventBus;
import navigation2.GuidanceStep;
import navigation2.RouteStep;

/**
 * Holds view mode, progress message, follow and suppression state. Guidance and volume calls go to
 * the VolumeController.
 */
public class NavigationModel {
  private final ForegroundNotifier foregroundNotifier;
  private final VolumeController volumeController;
  protected final MapViewState mapView;
  private final LayerManager layerManager;

  protected boolean suppressed;
  protected boolean active;
  /**
   * Starts true, so a new model follows until toggleFollowMode is first called.
   */
  protected boolean followMode = true;
  /**
   * Starts at 0, not the -1 that clearProgressMessage writes, so the two are distinct states.
   */
  protected int progressMessageId;
  /**
   * The map view is not given this initial 1; it only learns a mode when setViewMode runs.
   */
  protected int mode = 1;
  protected RouteStep currentState;

  public NavigationModel(Context context, 
      VolumeController nav, LayerManager layerManager,
      ForegroundNotifier foregroundNotifier) {
    this.volumeController = nav;
    this.mapView = new MapViewState(context);
    // View points are published on the shared EventBus.
    mapView.addListener(new ViewPointSender(EventBus.getInstance()));
    this.layerManager = layerManager;
    this.foregroundNotifier = foregroundNotifier;
  }

  public MapViewState getMapController() { return mapView; }

  public void setProgressMessage(int value) { progressMessageId = value; }

  public void onStepUpdate(GuidanceStep point, int metersToNextStep,
      int metersToEndOfRoute) {
    // While suppressed, step updates are dropped, not queued.
    if (!suppressed)
      volumeController.onStepUpdate(point, metersToNextStep, metersToEndOfRoute);
  }

  public void setState(RouteStep state) { currentState = state; }

  public void setActive(boolean enabled) { active = enabled; }

  public RouteStep getDisplayedStep() { return currentState; }

  public void cacheStep(GuidanceStep point, int metersToNextStep,
      int metersToEndOfRoute) {
    // Same gate as onStepUpdate: a step cached while suppressed is lost, not held for later.
    if (!suppressed)
      volumeController.cacheStep(point, metersToNextStep, metersToEndOfRoute);
  }

  public void setSuppressed(boolean flag) { suppressed = flag; }

  public void setViewMode(int newMode) { 
    // The field is written before the map view is told, so getMode and the draw mode agree once
    // this returns.
    mode = newMode;
    mapView.setDrawMode(mode);
  }

  /**
   * -1 is the reset value, and getProgressMessage returns it until setProgressMessage is called.
   */
  public void clearProgressMessage() { progressMessageId = -1; }

  public void adjustVolume(int level) { volumeController.adjustVolume(level); }

  public int getProgressMessage() { return progressMessageId; }

  public boolean isFollowMode() { return followMode; }

  public void toggleFollowMode() { followMode = !followMode; }

  public boolean isActive() { return active; }

  public int getMode() { return mode; }

  /**
   * Neither mute nor unmute checks the suppressed flag.
   */
  public void mute() { volumeController.mute(); }
  public void unmute() { volumeController.unmute(); }

  /**
   * These report the mute state, the current volume and the maximum volume.
   */
  public boolean isMuted() { return volumeController.isMuted(); }
  public int getVolume() { return volumeController.getVolume(); }
  public int getMaxVolume() { return volumeController.getMaxVolume(); }

  public void resetPrompts() { volumeController.reset(); }
  public void announceStart() {
    volumeController.announceStart();
  }
  public void announceStop() {
    volumeController.announceStop();
  }

  public LayerManager getLayerManager() {
    return layerManager;
  }

  public ForegroundNotifier getForegroundNotifier() {
    return foregroundNotifier;
  }
}
