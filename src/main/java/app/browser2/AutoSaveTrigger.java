package app.browser2;

import app.locationhistory.MessageItem;
import app.settings.LocationManager2;
import app.settings.TaskListener;
import app.geo.GeoPoint;

/**
 * Applies pending location data to the owner's current message item.
 */
class AutoSaveTrigger implements TaskListener {
	/**
	 * Location waiting to be written, with lastTime and lastSaveTime, by save.
	 */
	GeoPoint pendingItem;

	long lastTime;
	long lastSaveTime;

	/** The owner. */
	final FriendsLayer owner;

	/**
	 * Instantiates a new auto save trigger.
	 * 
	 * @param tower
	 *            the owner
	 */
	AutoSaveTrigger(final FriendsLayer tower) {
		this.owner = tower;
	}

	@Override
	public void onCodeResult(int instruction, final LocationManager2 task) {
	}

	@Override
	public void onLocationResult(final GeoPoint location,
			final LocationManager2 task) {
		// The work is posted to the session rather than done inside the callback.
		owner.sessionInfo.post(new LocationResultTask(this, task));
	}

	/**
	 * Checks whether ten minutes have passed since both given times.
	 * 
	 * @param lastTimerExpired
	 *            the last timer expired
	 * @param now
	 *            the now
	 * @param turnActive
	 *            the turn active
	 * @return true, if both intervals have elapsed
	 */
	private boolean isIntervalElapsed(final long lastTimerExpired,
			final long now, final long turnActive) {
		// 600000 ms is ten minutes; both gaps must reach it.
		final boolean frozen = (now - lastTimerExpired) >= 600000L;
		final boolean stale = (now - turnActive) >= 600000L;

		return frozen && stale;
	}

	/**
	 * Updates the active item when data loads.
	 */
	public void applyPending() {
		MessageItem item = owner.getItems().getSelf();

		if (item != null) {
			save(item);

			// The selection is applied only when the store is loaded, priority is 0 or 1 and index
			// is 0.
			if (owner.getItems().isLoaded()
					&& (owner.model.getPriority() == 1 || owner.model
							.getPriority() == 0)
					&& owner.model.getIndex() == 0) {
				if (owner.selectionPending) {
					owner.syncPreview(true);
				}

				owner.updateState();
			}
		}
	}

	/**
	 * Saves the pending location to the given item.
	 * 
	 * @return true, if a pending location was applied
	 */
	public boolean save(final MessageItem item) {
		if (pendingItem != null) {
			// lastSaveTime serves as "now"; if both the item's remaining time and the data
			// timestamp are ten minutes older, tags and data are cleared before the new location
			// is set.
			if (isIntervalElapsed(item.getRemaining(), lastSaveTime,
					owner.dataSource.getLastRequestTime())) {
				item.clearTags();

				owner.dataSource.setData(null);
			}

			item.setLocation(pendingItem);
			item.setExpiry(lastTime);
			item.setSentTime(lastSaveTime);

			return true;
		}

		return

		false;
	}
}
