/*
 * Keeps a tile's route legs in a two-level table, from name to id to RouteLeg, plus an optional
 * decoded image. addRoutes merges groups and stamps the time; load replaces the contents, and
 * clear also drops the image.
 */
package app.map;

import routes.RouteEntry;
import routes.RouteGroup;
import app.model.RouteLeg;
import app.text.Image;

import java.util.Hashtable;

public class RouteCache {

	private final Tile owner;
	private final Hashtable routesByName;
	private Image data;
	private long updatedAt = Long.MIN_VALUE;
	private boolean loaded;

	public RouteCache(Tile owner) {
		this.owner = owner;
		this.routesByName = new Hashtable();
		this.loaded = false;
	}

	public long getAge() {
		// An empty cache reports the current time rather than its stamp.
		if (isEmpty()) return app.core.AppContext.getInstance().getClock().now();
		else return updatedAt;
	}

	public Hashtable getRoutes(String name) {
		return (Hashtable) routesByName.get(name);
	}

	public synchronized void setData(byte[] raw) {
		if (raw == null || raw.length == 0) data = null;
		else data = app.core.AppContext.getInstance().getImageFactory().createImage(raw, 0, raw.length);
	}

	public void load(RouteGroup[] groups) {
		routesByName.clear();
		// Null groups leave the table empty and mark the cache not loaded; an empty array still
		// marks it loaded.
		if (groups == null) loaded = false;
		else addRoutes(groups);
	}

	public Tile getOwner() {
		return owner;
	}

	public void addRoutes(RouteGroup[] groups) {
		if (groups == null) return;
		// Both loops run from the end and an existing leg is never replaced, so among duplicate
		// name and id pairs the one nearest the end of the arrays is kept.
		for (int i = groups.length; --i >= 0;) {
			RouteGroup group = groups[i];
			RouteEntry[] entries = group.getEntries();
			for (int j = entries.length; --j >= 0;) {
				RouteEntry rt = entries[j];
				Hashtable routesById = (Hashtable) routesByName.get(rt.getName());
				RouteLeg enframe = null;

				if (routesById == null) {
					routesById = new Hashtable();
					routesByName.put(rt.getName(), routesById);
				} else {
					enframe = (RouteLeg) routesById.get(rt.getId());
				}

				if (enframe == null) {
					enframe = new RouteLeg(rt, group);
					routesById.put(rt.getId(), enframe);
				}
			}
		}
		this.updatedAt = app.core.AppContext.getInstance().getClock().now();
		this.loaded = true;
	}

	public synchronized void clear() {
		routesByName.clear();
		data = null;
		loaded = false;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isEmpty() {
		return routesByName.isEmpty();
	}

	public boolean hasData() {
		return data != null;
	}

	public synchronized Image getData() {
		return data;
	}

}
