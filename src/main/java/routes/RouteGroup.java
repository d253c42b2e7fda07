package routes;

/**
 * The placemarks of a layer page that were sent together.
 */
public class RouteGroup {
  private final RouteEntry[] entries;

  public RouteGroup(RouteEntry[] entries) {
    this.entries = entries == null ? new RouteEntry[0] : entries;
  }

  public RouteEntry[] getEntries() {
    return entries;
  }
}
