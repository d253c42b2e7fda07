/*
 * Declares the operations a main controller offers on top of CanvasHost, with no behavior of its
 * own. The methods group into calls without arguments such as start, pause, stop, rewind and
 * dispose; map settings such as type and traffic display; actions on a single RouteDirections
 * item; and adding, removing and renaming string keys. The rest covers a search that takes camera
 * state and listeners, selections at a GeoPoint, and calls that return detail, layer or quiz views
 * for an item, provider or request.
 */
package app.model;

import app.browser2.DetailView;
import app.browser2.LayerView;
import app.browser2.QuizScreen;
import app.geo.CameraUpdate;
import app.geo.GeoPoint;
import app.input.CanvasHost;
import app.overlay.Overlay;
import app.provider.DataProvider;
import routes.RoutePath;
import app.ui3.Result;
import app.ui3.ValueListener;

public interface MainController extends CanvasHost {

  public void openKey(String s);

  public void start();

  public void focusItem(RouteDirections item);

  public void dispose();

  public void rewind();

  public void setVisible(boolean b);

  public void playItem(RouteDirections item);

  public void updateItem(RouteDirections item);

  public void stop();

  public void removeItem(RouteDirections item);

  public QuizScreen openView(RouteListRequest backDef,
          boolean interrupt);

  public void pause();

  /** Reloads the map layers and redraws the map. */
  public void refresh();

  public void search(String title, int duration, int freeText,
          int flags, CameraUpdate mapCam, String of1Lang,
          RouteListener hotspotPos, int key, String cacheKey,
          RoutePath startHotspot, boolean isRouteKey);

  public void selectEntryWith(GeoPoint pos, ValueListener hotspotPos);

  public DetailView getInfo(RouteDirections item);

  public boolean hasNext();

  public boolean setMapType(int type);

  public boolean hasKey(String string);

  public void setTrafficShown(boolean shown);

  public void removeKey(String s);

  public int getMapType();

  public void showOverlay(String title, Overlay request,
          Result res, long duration);

  public void cancel();

  public boolean isTrafficShown();

  public LayerView openProvider(DataProvider provider, boolean delay);

  public void selectNode(GeoPoint pos);

  public boolean isLoading();

  public void renameKey(String s);

  public void setRoute(RouteStore query);
}
