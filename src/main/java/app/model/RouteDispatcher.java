/*
 * Posts a SyncRequest for a route, its map callbacks and an action on the shared event bus; the
 * methods differ only in the SyncRequest factory they use, and the indexed ones also pass the
 * index through unchanged.
 */
package app.model;

public class RouteDispatcher
{
  public void dispatchAlt(Route route, callbacks.MapCallbacks callbacks, Action action)
  {
    app.net.EventBus.getInstance().post(SyncRequest.ofFlagged(route, callbacks, action));
  }
  
  public void dispatch(Route route, callbacks.MapCallbacks callbacks, Action action)
  {
    app.net.EventBus.getInstance().post(SyncRequest.ofPlain(route, callbacks, action));
  }
  
  public void dispatchCombined(Route route, callbacks.MapCallbacks callbacks, Action action)
  {
    app.net.EventBus.getInstance().post(SyncRequest.ofSimple(route, callbacks, action));
  }
  
  /**
   * dispatchIndexed builds with ofPage and dispatchIndexedAlt with ofIndexed, from the same
   * arguments.
   */
  public void dispatchIndexed(Route route, int index, callbacks.MapCallbacks callbacks, Action action)
  {
    app.net.EventBus.getInstance().post(SyncRequest.ofPage(route, index, callbacks, action));
  }
  
  public void dispatchIndexedAlt(Route route, int index, callbacks.MapCallbacks callbacks, Action action)
  {
    app.net.EventBus.getInstance().post(SyncRequest.ofIndexed(route, index, callbacks, action));
  }
}
