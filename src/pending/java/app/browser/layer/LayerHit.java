package app.browser.layer;

import app.strings.Feature;

/**
 * One candidate feature hit in a layer, with its squared pixel distance.
 */
public class LayerHit {
	private final Layer layer;
	private final Feature feature;
	private final int index;
	private long distanceSquared;
	private boolean selected;

	public LayerHit(
			final Layer layer,
			final Feature feature,
			final int index,
			final long distanceSquared) {
		this.layer = layer;
		this.feature = feature;
		this.index = index;
		this.distanceSquared = distanceSquared;
		// Layers that are not moving in get HIT_OFFSET added, so they rank as farther away than an
		// equally close hit in a moving-in layer.
		if (!layer.isMovingIn()) {
			this.distanceSquared += LayerManager.HIT_OFFSET;
		}

		this.selected = false;
	}

	/**
	 * @return the layer
	 */
	public Layer getLayer() {
		return layer;
	}

	/**
	 * @param pxDistanceSquared the pxDistanceSquared to set
	 */
	public void setDistanceSquared(long pxDistanceSquared) {
		// Replaces the distance as given, without re-adding HIT_OFFSET.
		this.distanceSquared = pxDistanceSquared;
	}

	/**
	 * @param selected sets the hit selected state
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * @return the feature
	 */
	public Feature getFeature() {
		return feature;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return the pxDistanceSquared
	 */
	public long getDistanceSquared() {
		return distanceSquared;
	}

	/**
	 * @return true if the hit is selected
	 */
	public boolean isSelected() {
		return selected;
	}

	@Override
	public String toString() {
		return "layer=" + layer + ", feature=" + feature + ", index=" + index + ", pixelDistanceSquared="
				+ distanceSquared;
	}
}
