package app.model;

/**
 * Hears the end of a RouteRequest2: its reply was read (aborted when the server gave up on it),
 * or the request was dropped before any reply.
 */
public interface RouteListener2 {
    public void onLoaded(RouteRequest2 request, boolean aborted);

    public void onCancelled();
}
