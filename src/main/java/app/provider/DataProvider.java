package app.provider;

/**
 * A source of map items that ItemList pages in: the key its items are stored under, the flags new
 * items start with, and where it has items to show.
 */
public interface DataProvider {
  String getKeyName();

  byte getDefaultFlags();

  /** False when the provider shows nothing of its own pages. */
  boolean isEnabled();

  /** Whether the provider has items at the zoom level. */
  boolean isAvailable(int zoom);
}
