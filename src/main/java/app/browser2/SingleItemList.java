package app.browser2;

import app.model.ListSelection;
import app.model.LocationInfo;

/**
 * Selection that always holds exactly one item.
 */
public class SingleItemList implements ListSelection {
	/**
	 * Priority starts at 1 and is the only state that changes.
	 */
	private byte value = 1;

	/** The model. */
	private LabeledPosition model;

	/**
	 * Instantiates a new single item list.
	 * 
	 * @param location
	 *            the only item
	 */
	public SingleItemList(final LabeledPosition location) {
		this.model = location;
	}

	@Override
	public void setPriority(byte value) {
		this.value = value;
	}

	/**
	 * Index is fixed at 0, and getItem returns the single item for any index.
	 */
	@Override
	public void setIndex(int value) {
		// ignore
	}

	@Override
	public LocationInfo getItem(int index) {
		return model;
	}

	@Override
	public int getIndex() {
		return 0;
	}

	@Override
	public int resolveIndex(int value) {
		return 0;
	}

	@Override
	public LocationInfo getCurrentItem() {
		return model;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public byte getPriority() {
		return value;
	}
}
