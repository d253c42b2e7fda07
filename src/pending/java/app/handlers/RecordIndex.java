/*
 * Wraps a Vector of RecordEntry objects, treating a null vector as empty, and keeps a Hashtable
 * from id to entry that the constructor fills and rebuildIndex refreshes. Counts and filtered
 * views scan the vector in order. Two index lists of on-map entries are built lazily and cached
 * until clearIndices is called. One is ordered by distance from the first on-map entry, the other
 * by each location's sort key. Code that changes the vector needs rebuildIndex and clearIndices to
 * keep lookups and cached lists current.
 */
package app.handlers;

import java.util.Hashtable;
import java.util.Vector;
import app.common.LongList;
import app.geo.GeoPoint;
import app.ui.WidgetPainter;

public class RecordIndex {
	private LongList activeIndices;
	private LongList selectedIndices;
	private Hashtable byId;
	private final Vector items;

	public RecordIndex(Vector items) {
		this.items = items;
		rebuildIndex();
	}

	/**
	 * Scans the vector, not byId, and returns the first position whose id matches, or -1 when none
	 * does.
	 */
	public int indexOf(long value) {
		int result = -1;
		int count = size();
		for (int i = 0; i < count; i++) {
			RecordEntry record = getItem(i);
			if (value == record.getId().longValue()) {
				return i;
			}
		}
		return result;
	}

	public RecordEntry getItem(int i) {
		RecordEntry result;
		// Guards only a null or empty vector; an index past the end still makes elementAt throw.
		if (hasItems()) {
			result = (RecordEntry) items.elementAt(i);
		} else {
			result = null;
		}
		return result;
	}

	public RecordEntry getById(Long id) {
		return (RecordEntry) byId.get(id);
	}

	public void rebuildIndex() {
		byId = new Hashtable();
		if (items != null) {
			int count = items.size();
			for (int i = 0; i < count; i++) {
				RecordEntry record = (RecordEntry) items.elementAt(i);
				byId.put(record.getId(), record);
			}
		}
	}

	public int size() {
		int count;
		if (items == null) {
			count = 0;
		} else {
			count = items.size();
		}
		return count;
	}

	public boolean hasItems() {
		return size() > 0;
	}

	public RecordEntry first() {
		return getItem(0);
	}

	public Vector getActiveItems() {
		Vector result = new Vector();
		int count = size();
		for (int i = 0; i < count; i++) {
			RecordEntry record = getItem(i);
			if (record.needsAttention()) {
				result.addElement(record);
			}
		}
		return result;
	}

	public int countPending() {
		int count = size();
		int pending = 0;
		for (int i = 0; i < count; i++) {
			RecordEntry record = getItem(i);
			// An entry counts as pending when it is active but not yet confirmed.
			if (!record.isConfirmed() && record.isActive()) {
				pending++;
			}
		}
		return pending;
	}

	public int countFlagged() {
		int count = size();
		int flagged = 0;
		for (int i = 0; i < count; i++) {
			RecordEntry record = getItem(i);
			if (record.isOnMap()) {
				flagged++;
			}
		}
		return flagged;
	}

	public void clearIndices() {
		activeIndices = null;
		selectedIndices = null;
	}

	public LongList getActiveIndices() {
		if (activeIndices == null) {
			activeIndices = new LongList(size());
			int count = size();
			for (int i = 0; i < count; i++) {
				RecordEntry record = getItem(i);
				if (record.isOnMap()) {
					activeIndices.add((long) i);
				}
			}
			if (!activeIndices.isEmpty()) {
				// order by distance from the first entry
				GeoPoint first = getItem((int) activeIndices.get(0))
						.getLocation();
				LongList distances = new LongList();
				// The reference entry gets distance 0, so distances stays aligned position for
				// position with activeIndices before the paired sort.
				distances.add(0L);
				int count2 = activeIndices.size();
				for (int i = 1; i < count2; i++) {
					RecordEntry record2 = getItem((int) activeIndices
							.get(i));
					long dist = record2.getLocation().distanceTo(first);
					distances.add(dist);
				}
				WidgetPainter.sortPairsDescending(activeIndices, distances);
			}
		}
		return activeIndices;
	}

	public LongList getFilteredIndices() {
		if (selectedIndices == null) {
			selectedIndices = new LongList(size());
			int count = size();
			for (int i = 0; i < count; i++) {
				RecordEntry record = getItem(i);
				if (record.isOnMap()) {
					selectedIndices.add((long) i);
				}
			}
			if (!selectedIndices.isEmpty()) {
				LongList priorities = new LongList();
				int count2 = selectedIndices.size();
				for (int i = 0; i < count2; i++) {
					RecordEntry record2 = getItem((int) selectedIndices
							.get(i));
					// Holds one key per selected index in the same order, so the paired sort keeps
					// each key with its index.
					long priority = record2.getLocation().sortKey();
					priorities.add(priority);
				}
				WidgetPainter.sortPairsAscending(selectedIndices,
						priorities);
			}
		}
		return selectedIndices;
	}

}
