package alerts;

import app.dataservice.LruCache;

/**
 * Caches active alerts keyed by their spoken text. If the same speech is
 * repeated and the alert is cached, the existing alert is reused. Released
 * alerts are finished and their file names returned to the engine.
 */

final class AlertCache extends LruCache {
	
	/**
	 * Immediately finishes and frees an alert.
	 */
	
	@Override
	protected void entryRemoved(Object key, Object entry) {
		CachedAlert value = (CachedAlert) entry;
		// finishSilently lets an alert that is still playing report its end normally.
		value.finishSilently();
		// The evicted alert's file name goes back to the engine pool for reuse.
		engine.fileNames.add(value.getFileName());
	}
	
	AlertCache(TtsAlertProvider engine, int maxSize) {
		super(maxSize);
		this.engine = engine;
	}
	
	final TtsAlertProvider engine;
}
