package catalog;

/**
 * Told when the category catalog was loaded again.
 */
public interface RefreshCallback {
  void onRefresh();
}
