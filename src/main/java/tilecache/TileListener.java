package tilecache;

/**
 * Told when an image asked of the {@link ImageStore} has arrived or failed.
 */
public interface TileListener {

  void onTileUpdate(TileResult result);
}
