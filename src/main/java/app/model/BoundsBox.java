package app.model;

/**
 * The picture attached to a media item: the name it is fetched under, which is its URL.
 */
public class BoundsBox {
  private final String name;

  public BoundsBox(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
