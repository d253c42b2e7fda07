package app.mapdata;

/**
 * Sink for MapLoader results, called from deliverResponse.
 */
public interface ResultListener {

	/**
	 * Both arrays are non-null here, but either may be empty.
	 */
	void onResult(MapLayer[] base, MapLayer[] overlays);
	/**
	 * Called when the response status was non-zero, so no arrays were built.
	 */
	void onFailure();
}
