package routes;

/**
 * One placemark of a layer page: the name of the layer it belongs to and its id there.
 */
public class RouteEntry {
  private final String name;
  private final String id;

  public RouteEntry(String name, String id) {
    this.name = name;
    this.id = id;
  }

  /** Name of the layer the placemark belongs to. */
  public String getName() {
    return name;
  }

  /** Id of the placemark in its layer. */
  public String getId() {
    return id;
  }
}
