package app.model;

/**
 * Hears the end of a RouteListRequest: its reply was read (aborted when the server gave up on it),
 * or the request was dropped before any reply.
 */
public interface RouteListListener {
    public void onLoaded(RouteListRequest request, boolean aborted);

    public void onCancelled();
}
