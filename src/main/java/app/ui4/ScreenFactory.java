/*
 * Abstract factory for the map screen. Subclasses supply external services, map callbacks, the pan
 * controller, overlay, navigation view, panel handler and task runner. getOrCreateScreen combines
 * two of those factory results with the objects the caller passes in to build one MainController,
 * which it then keeps in a field. The null check on that field is not synchronized.
 */
package app.ui4;

import app.map.MapView;
import app.model.ExternalServices;
import app.model.EventQueue;
import app.settings.LocationManager2;
import app.tasks2.TaskRunner;
import app.ui3.BackStack;
import app.ui3.MainController;
import callbacks.MapCallbacks;
import photocache.PhotoManager;
import ui.dialog.DefaultVoiceSearchListener;
import ui.dialog.VoiceSearchListener;

public abstract class ScreenFactory {

  private MainController screen;

  public MainController getOrCreateScreen(MapView mapView,
                                          LocationManager2 locationManager,
                                          boolean someFlag,
                                          BackStack backStack,
                                          app.model.MainController controller,
                                          EventQueue eventQueue,
                                          LocationOverlay locationOverlay,
                                          PhotoManager photoManager) {
    // Once the screen exists, arguments of later calls are ignored. createMapCallbacks and
    // createExternalServices run only for the first build.
    if (screen == null) {
      screen = new MainController(createMapCallbacks(), mapView, locationManager, createExternalServices(), someFlag, backStack, controller, eventQueue, locationOverlay, photoManager);
    }
    return screen;
  }

  public abstract ExternalServices createExternalServices();

  public abstract PanController createController(MapView mapView);

  public abstract MapOverlay createMapOverlay(MapView mapView, app.model.MainController controller);

  public abstract NavigationView2 createNavigationView();

  public abstract MapCallbacks createMapCallbacks();

  /**
   * Returns null by default, so there is no layer change listener unless a subclass overrides this
   * method.
   */
  public layers.LayerChangeListener createLayerChangeListener() {
    return null;
  }

  /**
   * Creates a new DefaultVoiceSearchListener on every call; nothing here keeps it.
   */
  public VoiceSearchListener createVoiceSearchListener() {
    return new DefaultVoiceSearchListener();
  }

  public abstract PanelHandler createPanelHandler();

  public abstract TaskRunner createTaskRunner();

}
