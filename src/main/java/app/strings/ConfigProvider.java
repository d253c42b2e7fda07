package app.strings;

import app.geo.CameraUpdate;
import app.model.RouteListener;
import routes.RoutePath;

/**
 * What the screens of the older interface ask of the application around them: to open a page,
 * to tell the user something, and to know which links may be followed. The newer interface asks
 * the same of app.model.MainController (show is its search).
 */
public interface ConfigProvider {
    /** Opens a page for the query, with the notice text; the arguments are those of search. */
    public void show(String title, int duration, int freeText, int flags, CameraUpdate camera,
            String pageKey, RouteListener listener, int key, String notice, RoutePath path,
            boolean isRouteKey);

    /** A short message over the map. */
    public void showMessage(String message);

    /** A message the user must dismiss. */
    public void showAlert(String message);

    /** The title over the map; null restores the default. */
    public void setTitle(String title);

    /** Ends the progress indicator of a running request. */
    public void stopProgress();

    /** Whether the link may be followed now. */
    public boolean isEnabled(String url);
}
