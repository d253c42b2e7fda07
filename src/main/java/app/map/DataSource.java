/*
 * Tile store contract: open, look up tiles or coordinates, count, flush, advance and toggle
 * activity.
 */
package app.map;

import java.io.IOException;

public interface DataSource {
	void open();
	StoredTile lookup(Tile tile);
	boolean contains(int x, int y);
	int size();
	void flush();
	boolean advance() throws IOException;
	void setActive(boolean enabled);
}
