package ui.dialog;

import app.map.MapView;

/**
 * The listener a screen factory hands out when the platform has none of its own: it keeps track
 * of whether a voice search session is running and of the map its last results were shown on.
 */
public class DefaultVoiceSearchListener implements VoiceSearchListener {
  private boolean active;
  private boolean ready;
  private MapView lastResults;

  public void onStart() {
    active = true;
    ready = false;
  }

  public void onFailure(ChoiceListener failure) {
    active = false;
    ready = false;
  }

  public void onResults(MapView results) {
    lastResults = results;
  }

  public void onEnd() {
    active = false;
    ready = false;
  }

  public void onCancel() {
    active = false;
    ready = false;
  }

  public void onReady() {
    ready = true;
  }

  public void onStop() {
    ready = false;
  }

  /** True between onStart and the end, cancel or failure of the session. */
  public boolean isActive() {
    return active;
  }

  /** True while the recognizer listens. */
  public boolean isReady() {
    return ready;
  }

  public MapView getLastResults() {
    return lastResults;
  }
}
