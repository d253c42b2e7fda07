package com.google.android.maps.driveabout.vector;

import java.util.Comparator;

final class LayerOrderComparator implements Comparator {
	public int compareLayers(Layer a, Layer b) {
		// Ascending priority, so lower values come first.
		return a.getPriority() - b.getPriority();
	}
	
	@Override
	public int compare(Object o1, Object o2) { 
		return compareLayers((Layer) o1, (Layer) o2);
	}
}
