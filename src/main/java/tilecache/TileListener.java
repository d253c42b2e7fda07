package tilecache;

/**
 * Told when an image asked of the {@link TileStoreManager} has arrived or failed.
 */
public interface TileListener {

  void onTileUpdate(TileResult result);
}
