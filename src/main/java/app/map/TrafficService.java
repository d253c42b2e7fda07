/*
 * Caches traffic data per tile, holding loaded entries and queued ones in two tables. getEntry
 * returns the cached object, the queued one or a fresh one, and when asked it queues new or
 * half-expired tiles through store, which feeds a shared RouteListener. loaded moves a tile from
 * pending to entries, and the timer's run drops entries whose timestamp is more than a minute old.
 */
package app.map;

import app.core.Clock;
import app.core.PersistentStore;
import app.tasks2.DelayedTask;
import app.tasks2.TaskRunner;

import java.util.Enumeration;
import java.util.Hashtable;

import logging.Logger;

/**
 * Serviço de tráfego.
 */
public class TrafficService implements app.core.Invalidatable, Runnable {

	static final TrafficSegment[] EMPTY = new TrafficSegment[0];
	final Hashtable entries;
	final Hashtable pending;
	private volatile RouteListener listener;
	private volatile boolean paused = true;
	private final long expiryMs;
	private long blockedUntil;
	private final DelayedTask timer;

	public TrafficService(long expiryMs, TaskRunner runner) {
		this.expiryMs = expiryMs;
		this.blockedUntil = Long.MIN_VALUE;
		this.entries = new Hashtable();
		this.pending = new Hashtable();
		PersistentStore.register(this);
		this.timer = new DelayedTask(runner, this);
		this.timer.setDelay(20113L);
		pause();
	}

	private synchronized void store(Tile key, TrafficData data) {
		// The listener is created on first use and shared until releaseListener cancels it.
		if (listener == null) listener = new RouteListener(this);
		listener.accept(data);
		pending.put(key, data);
	}

	final void flushIfIdle() {
		if (!paused && timer.isDone()) timer.submit();
	}

	public synchronized TrafficData getEntry(Tile key, boolean create) {
		TrafficData data;

		// Tiles above level 20 get no data.
		if (key.getLevel() > 20) return null;

		data = (TrafficData) entries.get(key);
		TrafficData pen = (TrafficData) pending.get(key);

		if (data != null) {
			Clock clock = app.core.AppContext.getInstance().getClock();
			long loadedAt = data.getLoadedAt();
			long age = clock.now() - loadedAt;

			// Refresh only when nothing is queued and the entry has a load time and is past half
			// the expiry (over 300000 ms for a 600000 ms expiry). No block may be in force unless
			// a listener exists. The stale data is still returned.
			if (create && pen == null &&
					loadedAt != Long.MIN_VALUE && age > expiryMs/2 &&
						(clock.now() > blockedUntil || listener != null)) {
				store(key, data);
			}
		} else if (pen != null) {
			data = pen;  // ler atualização anterior
		} else {
			data = new TrafficData(key);
			if (create) store(key, data);
		}

		return data;
	}

	/** A queued tile's traffic arrived: it becomes the tile's entry. */
	synchronized void loaded(TrafficData data) {
		pending.remove(data.getOwner());
		entries.put(data.getOwner(), data);
	}

	public void stop() {
		PersistentStore.unregister(this);
		resume();
	}

	synchronized void evictOlderThan(long ms) {
		Enumeration keys = entries.keys();
		while (keys.hasMoreElements()) {
			Tile key = (Tile) keys.nextElement();
			TrafficData data = (TrafficData) entries.get(key);
			if (app.core.AppContext.getInstance().getClock().now() - data.getTimestamp() > ms) {
				entries.remove(key);
			}
		}
	}

	public synchronized void releaseListener() {
		if (listener != null) {
			listener.setCancelled();
			listener = null;
			// Blocks stale-entry refreshes for expiryMs; tiles with no entry can still be queued.
			blockedUntil = app.core.AppContext.getInstance().getClock().now() + expiryMs;
		}
	}

	@Override
	public void invalidate(boolean close) {
		entries.clear();
	}

	public void clearEntries() {
		entries.clear();
	}

	public synchronized void pause() {
		paused = false;
	}

	public synchronized void resume() {
		paused = true;
		timer.cancel();
	}

	@Override
	public void run() {
		try {
			evictOlderThan(60000L);
		} catch (Exception e) {
			Logger.log("TrafficService BG", e);
		} catch (final OutOfMemoryError e) {
			PersistentStore.release();
		}
	}

}
