/*
 * Orders layers by ascending getPriority(), so layers with lower values sort first.
 */
package com.google.android.maps.driveabout.vector;

import java.util.Comparator;

final class LayerOrderComparator implements Comparator {
	public int compareLayers(AbstractLayer a, AbstractLayer b) {
		return a.getPriority() - b.getPriority();
	}
	
	@Override
	public int compare(Object o1, Object o2) { 
		return compareLayers((AbstractLayer) o1, (AbstractLayer) o2);
	}
}
